/*
 * Stand-in for Fresco 0.9.0's native "bitmaps" library on the host JVM, which the static
 * initializer of com.facebook.imagepipeline.nativecode.Bitmaps loads before any of its methods
 * runs (ArtBitmapFactory.createBitmap calls Bitmaps.reconfigureBitmap, plain Java, for each
 * bitmap a postprocessor asks for). Of its native methods none is called here: nativePinBitmap
 * only below API 21 (BitmapCounter, DalvikPurgeableDecoder) and nativeCopyBitmap only from
 * BasePostprocessor, which none of the app's postprocessors extends; so it defines none.
 */
