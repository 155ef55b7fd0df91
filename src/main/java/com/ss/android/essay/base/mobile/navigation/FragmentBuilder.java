/*
 * Creates a fragment of a given class through a small builder. newBuilder takes the class,
 * putString collects arguments into one Bundle, and build instantiates the class reflectively and
 * attaches that bundle.
 */
package com.ss.android.essay.base.mobile.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 用来生成Fragment
 */
public final class FragmentBuilder {

	/**
	 * 创建Fragment参数生成器
	 */
	public static FragmentArgsBuilder newBuilder(Class<? extends Fragment> fragmentClass) {
		return new FragmentArgsBuilder(fragmentClass);
	}
	
	/**
	 *	Fragment参数生成器
	 */
	public static class FragmentArgsBuilder {
		private Class<? extends Fragment> fragmentClass;
		private Bundle arguments;
		
		private FragmentArgsBuilder(Class<? extends Fragment> fragmentClass) {
			this.fragmentClass = fragmentClass;
			this.arguments = new Bundle();
		}

		/**
		 * 生成Fragment对象，失败时返回null
		 */
		public Fragment build() {
			Fragment result = null;
			try {
				// newInstance needs an accessible no-argument constructor; any exception, such as
				// an abstract class, is printed and build returns null.
				result = fragmentClass.newInstance();
				// An empty bundle is not attached, so the fragment's getArguments() stays null.
				if (!arguments.isEmpty()) {
					result.setArguments(arguments);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
		
		/**
		 * 添加参数
		 */
		public FragmentArgsBuilder putString(String key, String value) {
			arguments.putString(key, value);
			return this;
		}
	}
}
