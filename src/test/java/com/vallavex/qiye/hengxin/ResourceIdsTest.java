/*
 * Checks each line of the R.txt that aapt writes under target against the compiled R class, found
 * by reflection as R$type and its field; a missing class or field throws and fails the test, and a
 * differing int or int array fails with the line as the message.
 */
package com.vallavex.qiye.hengxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Holds the ids that aapt gives the shipped resources (target/aapt/R.txt) against the compiled R. */
public class ResourceIdsTest {

	@Test
	public void everyShippedResourceHasTheIdOfR() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		for (String line : lines) {
			// "int layout about 0x7f030000" or "int[] styleable PullToRefresh { 0x7f010000, ... }"
			String[] parts = line.split(" ", 4);
			// The split limit of 4 keeps an array's whole spaced list in parts[3]; parts[1] names
			// the nested class and parts[2] the field.
			Object value = Class.forName(R.class.getName() + "$" + parts[1]).getField(parts[2]).get(null);
			if (parts[0].equals("int[]")) {
				// "{ 0x7f010000, ... }" loses its braces and spaces and splits on commas;
				// Integer.decode reads the 0x prefix.
				String[] items = parts[3].replaceAll("[{} ]", "").split(",");
				int[] expected = new int[items.length];
				for (int i = 0; i < items.length; i++) {
					expected[i] = Integer.decode(items[i]);
				}
				assertArrayEquals(line, expected, (int[]) value);
			} else {
				assertEquals(line, (int) Integer.decode(parts[3]), value);
			}
		}
	}
}
