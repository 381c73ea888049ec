package com.cydelor.common.utils;

/**
 * The editor's name for JsonUtils.
 */
public class JsonUtil extends JsonUtils {
}
