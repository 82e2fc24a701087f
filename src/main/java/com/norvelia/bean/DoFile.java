/*
 * Empty class with no fields or methods.
 */
package com.norvelia.bean;

public class DoFile {
}
