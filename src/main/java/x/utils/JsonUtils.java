/*
 * Converts objects to JSON text with one static Jackson ObjectMapper shared by all calls. A
 * serialization failure is rethrown as an unchecked IllegalArgumentException that keeps the cause.
 */
package x.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * The object's JSON text.
	 */
	public static String objectToJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("objectToJson failed", e);
		}
	}
}
