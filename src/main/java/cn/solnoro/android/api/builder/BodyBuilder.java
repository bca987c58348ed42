/*
 * Splits request body building into a method prefix, a content string and an encoding step.
 */
package cn.solnoro.android.api.builder;

import java.util.Map;

public interface BodyBuilder {
    public String builderPrefix(String reqMethod);

    public String builderContent(Map<String, Object> parameters);

    public String encode(String content);
}
