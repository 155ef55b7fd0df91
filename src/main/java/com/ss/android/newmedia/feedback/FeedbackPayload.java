/*
 * Plain mutable holder for one feedback submission's text, contact details, image path and
 * timestamp, filled in field by field.
 */
package com.ss.android.newmedia.feedback;

public class FeedbackPayload {
    public String email;
    public String phone;
    public String subject;
    public String content;
    public String contact;
    public String imagePath;
    public long timestamp;
}
