/*
 * Adds nothing to UserListData; UserListPageTask takes this type as its combined request and
 * result holder.
 */
package com.ss.android.essay.base.followfans.request;

@SuppressWarnings("unused")
public class UserListRequest extends UserListData {
}
