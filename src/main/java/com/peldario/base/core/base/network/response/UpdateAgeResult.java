/*
 * Holds the integer age returned after the birthday is updated.
 */
package com.peldario.base.core.base.network.response;

public class UpdateAgeResult {
	private int age;

	public int getAge() {
		return age;
	}
}
