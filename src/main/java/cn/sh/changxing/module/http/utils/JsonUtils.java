/*
 * Converts between objects and JSON text through one shared Jackson mapper, which the static
 * initializer configures before any call can use it. Writing and both parse overloads go through
 * that same mapper, so their settings always match.
 */
package cn.sh.changxing.module.http.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON与对象的相互转换（Jackson）
 */
public class JsonUtils {

	/**
	 * Null fields are written; unknown properties are skipped when reading; a bean without
	 * properties is written as {}.
	 */
	private static final ObjectMapper sMapper = new ObjectMapper();

	static {
		sMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		sMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	/**
	 * 对象转换为JSON字符串
	 */
	public static String toJson(Object obj)
			throws JsonGenerationException, JsonMappingException, IOException {
		return sMapper.writeValueAsString(obj);
	}

	/**
	 * JSON字符串转换为泛型对象
	 */
	public static <T> T fromJson(String json, TypeReference<T> typeRef)
			throws JsonParseException, JsonMappingException, IOException {
		// Use this overload for generic wrappers such as HttpEntityResponse<T>: a TypeReference
		// keeps T, while a plain Class leaves the body's type unknown.
		return sMapper.readValue(json, typeRef);
	}

	/**
	 * JSON字符串转换为对象
	 */
	public static <T> T fromJson(String json, Class<T> cls)
			throws JsonParseException, JsonMappingException, IOException {
		// Parse failures surface as the declared IOException subtypes; nothing is caught here.
		return sMapper.readValue(json, cls);
	}
}
