/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lenovo.api.stylusdraw.utils;

public class ImageConvertTool {
}
