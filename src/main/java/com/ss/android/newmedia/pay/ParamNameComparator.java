/*
 * Orders name-value pairs by name with String.compareTo, which is case-sensitive and compares
 * UTF-16 code units. PayInfo uses it to sort parameters before joining them.
 */
package com.ss.android.newmedia.pay;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

final class ParamNameComparator implements Comparator {

    public int compareParams(BasicNameValuePair left, BasicNameValuePair right) {
        return left.getName().compareTo(right.getName());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareParams((BasicNameValuePair) lhs, (BasicNameValuePair) rhs);
    }
}
