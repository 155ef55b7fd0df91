package com.ss.android.essay.base.download;

/**
 * Builder for controller of {@link com.facebook.drawee.view.DraweeView}.
 */
public class ControllerBuilder {

    private com.facebook.drawee.controller.ControllerListener listener;
    private com.facebook.drawee.controller.AbstractDraweeControllerBuilder builder;

    /**
     * Default constructor.
     */
    private ControllerBuilder() {
        // Each instance wraps its own underlying builder, obtained once here. Every setter except
        // setControllerListener writes to it immediately.
        builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
    }

    /**
     * Create controller builder.
     *
     * @return the new builder
     */
    public static ControllerBuilder create() {
        return new ControllerBuilder();
    }

    /**
     * Define listener which gets notified upon controller events.
     *
     * @param controllerListener controller listener to set
     * @return this class instance, for chaining
     */
    public ControllerBuilder setControllerListener(
            com.facebook.drawee.controller.ControllerListener controllerListener) {
        // Only stored here. It reaches the underlying builder in build(), which lets DraweeHelper
        // combine it with its retry listener first.
        this.listener = controllerListener;
        return this;
    }

    /**
     * Pass the controller currently attached to the view to the underlying builder.
     *
     * @param oldController the controller of the view
     * @return this class instance, for chaining
     */
    public ControllerBuilder setOldController(com.facebook.drawee.interfaces.DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    /**
     * Sets the image request.
     *
     * @param imageRequest request details
     * @return this class instance, for chaining
     */
    public ControllerBuilder setImageRequest(Object imageRequest) {
        builder.setImageRequest(imageRequest);
        return this;
    }

    /**
     * Specify animation auto play flag.
     *
     * @param autoPlay the flag indicates auto play or not
     * @return this class instance, for chaining
     */
    public ControllerBuilder setAutoPlay(boolean autoPlay) {
        builder.setAutoPlayAnimations(autoPlay);
        return this;
    }

    /**
     * Apply the configured listener and return the underlying builder.
     *
     * @return the underlying drawee controller builder.
     */
    public com.facebook.drawee.controller.AbstractDraweeControllerBuilder build() {
        // The stored listener, even null, is applied on every build. The returned object is the
        // same underlying builder, so later setters still change it.
        builder.setControllerListener(listener);

        return builder;
    }

    /**
     * Sets the request of a low-resolution image, shown while the main image loads.
     *
     * @param lowResImageRequest the low-resolution image's request
     * @return this class instance, for chaining
     */
    public ControllerBuilder setLowResImageRequest(Object lowResImageRequest) {
        builder.setLowResImageRequest(lowResImageRequest);
        return this;
    }

    /**
     * Enables or disables the fade on the drawee builder.
     *
     * @param fadeEnabled the flag indicates whether fade is enabled or not
     * @return this class instance, for chaining
     */
    public ControllerBuilder setFadeEnabled(boolean fadeEnabled) {
        builder.setAutoPlayAnimations(fadeEnabled);
        return this;
    }

    /**
     * Get controller listener.
     *
     * @return the configured listener.
     */
    public com.facebook.drawee.controller.ControllerListener getControllerListener() {
        return listener;
    }
}
