/*
 * Looks up a resource id by reflection, without the compile-time R class. It loads the nested
 * class packageName + ".R$" + type and reads the static int field with the given name. For
 * example, type "string" and name "app_name" read R$string.app_name. A null or empty package name
 * falls back to the context's own package. Any lookup failure is rethrown unchecked.
 */
package cn.sh.changxing.module.android;

import android.content.Context;

public final class Resources {
	
	public static int getId(Context context, ResourceReference rr){
		
		String pkgName = (rr.getPackageName() != null && !"".equals(rr.getPackageName()))?rr.getPackageName():context.getPackageName();
		return getId(context, pkgName, rr.getType(), rr.getName());
	}
	
	public static int getId(Context context, String type, String name){
		
		return getId(context, context.getPackageName(), type, name);
	}
	
	public static int getId(Context context, String packageName, String type, String name){
		
		try {
			Class<?> idClass = context.getClassLoader().loadClass(packageName + ".R$" + type);
			java.lang.reflect.Field field = idClass.getDeclaredField(name);
			return (Integer) field.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
