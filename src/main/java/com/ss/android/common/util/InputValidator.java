/*
 * Built fluently: with() creates an instance, notEmpty and length append rules that keep a
 * reference to their field, and isValid or validate reads each field's current text when called,
 * stopping at the first failing rule.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for a form's fields, checked in the order they were added; validate() shows the message
 * of the first rule that fails.
 */
public class InputValidator {

    private static final class Rule {
        final TextView field;
        /**
         * Negative means the field only has to be non-blank; 0 or more demands exactly that
         * trimmed length.
         */
        final int exactLength;
        final int messageId;

        Rule(TextView field, int exactLength, int messageId) {
            this.field = field;
            this.exactLength = exactLength;
            this.messageId = messageId;
        }

        boolean passes() {
            CharSequence text = field.getText();
            // Blanks around the text are trimmed before counting, and null text counts as length
            // 0; e.g. "  1234 " has length 4, so length(field, 4, id) passes, while a field of
            // only spaces fails notEmpty.
            int length = text != null ? text.toString().trim().length() : 0;
            return exactLength < 0 ? length > 0 : length == exactLength;
        }
    }

    private final Context context;
    private final List<Rule> rules = new ArrayList<Rule>();

    private InputValidator(Context context) {
        this.context = context;
    }

    public static InputValidator with(Context context) {
        return new InputValidator(context);
    }

    /**
     * The field must hold some text besides blanks.
     */
    public InputValidator notEmpty(TextView field, int messageId) {
        rules.add(new Rule(field, -1, messageId));
        return this;
    }

    /**
     * The field must hold exactly length characters, blanks around them not counted.
     */
    public InputValidator length(TextView field, int length, int messageId) {
        // A negative length here behaves like notEmpty, and 0 requires the field to be blank.
        rules.add(new Rule(field, length, messageId));
        return this;
    }

    /**
     * True when every rule passes, without telling the user anything.
     */
    public boolean isValid() {
        for (Rule rule : rules) {
            if (!rule.passes()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every rule passes; otherwise the first failing rule's message is shown as a
     * toast.
     */
    public boolean validate() {
        for (Rule rule : rules) {
            if (!rule.passes()) {
                ViewUtils.showToast(context, rule.messageId);
                return false;
            }
        }
        return true;
    }
}
