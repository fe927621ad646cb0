/*
 * Immutable triple of package name, resource type and resource name that refers to a resource by
 * name rather than by a numeric id.
 */
package cn.sh.changxing.module.android;

/**
 * 资源引用：包名、资源类型（如"drawable"）和资源名
 */
public class ResourceReference {

	private final String mPackageName;
	private final String mType;
	private final String mName;

	/**
	 * packageName为null或空时，Resources.getId使用Context的包名
	 */
	public ResourceReference(String packageName, String type, String name) {
		mPackageName = packageName;
		mType = type;
		mName = name;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}
}
