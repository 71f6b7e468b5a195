package com.Elbero.util;

import java.util.Random;

public class RandomString extends Random {
	
	public RandomString() {
		super();
	}
	
	/**
	 * Construct random string generator with seed.
	 * @param seed number to use as seed for RNG
	 */
	public RandomString(long seed) {
		super(seed);
	}
	
	public String nextString(int length) {
		return nextString(length, true, true, true);
	}
	
	/**
	 * Produces a length size random string of printable characters, optionally
	 * containing upper case, digit and special characters. For a length of 0, null is returned.
	 */
	public String nextString(int length, boolean with_uppercase, boolean with_digits, boolean with_special_chars) {
		// For length 0 the random bytes are still drawn before the method returns null.
		byte[] rand = new byte[length];
		nextBytes(rand);
		
		int lowerpos=-1, upperpos=-1, digitspos=-1, specialpos=-1;
		
		// if length of vector to produce is 0, return null
		if (length == 0) return null;
		
		for(int i = 0; i < length; i++) {
			// For example, -100 becomes 100, and 100 % 123 gives 'd'.
			if(rand[i] < 0) rand[i] = (byte) Math.abs(rand[i]);
			// Together with the shift below, ordinary values land in 48..122, so 20 becomes 68
			// ('D').
			rand[i] = (byte) (rand[i] % 123); // map int to ANSI*'s range
			
			// shift low values up by 48
			if (rand[i] < 48)
				rand[i] += 48;
			
			// track location of random elements
			if (rand[i] >= 97 && rand[i] <= 122) lowerpos = i;
			// Each *pos holds the last index of its class. The repair loops below protect only
			// that index.
			if (rand[i] >= 65 && rand[i] <= 90) upperpos = i;
			if (rand[i] >= 48 && rand[i] <= 57) digitspos = i;
			if ((rand[i] >= 32 && rand[i] <= 47) || (rand[i] >= 58 && rand[i] <= 64) ||
					(rand[i] >= 91 && rand[i] <= 96) || (rand[i] >= 123 && rand[i] <= 126))
				specialpos = i;
		}
		
		// request is for a str with uppercase, and there's none in rand
		if (with_uppercase && upperpos == -1) {
			for(int i = 0; i < length; i++) {
				if(i == digitspos || i == specialpos) continue;
				
				// convert this printable ANSI [a-z] to an equivalent [A-Z] ANSI
				rand[i] = (byte) ((rand[i] % 26) + 65); upperpos = i; break;
			}
		}
		if (with_digits && digitspos == -1) {
			for(int i = 0; i < length; i++) {
				if(i == upperpos || i == specialpos) continue;
				
				// convert a [a-z] to an equivalent [0-9] (ANSI)
				rand[i] = (byte) ((rand[i] % 10) + 48); digitspos = i; break;
			}
		}
		if (with_special_chars && specialpos == -1) {
			for (int i = 0; i < length; i++) {
				if (i == digitspos || i == upperpos) continue;
					// map into the special characters starting at ':'
					rand[i] = (byte) ((rand[i] % 5) + 58); break;
			}
		}
		if (!with_special_chars && specialpos != -1) {
			for(int i = 0; i < length; i++) {
				if ((rand[i] >= 32 && rand[i] <= 47 ||
						(rand[i] >= 58 && rand[i] <= 64) ||
						(rand[i] >= 91 && rand[i] <= 96) ||
						(rand[i] >= 123 && rand[i] <= 126))) {
					// For example, ':' (58) becomes 58 % 26 + 97 = 103 ('g').
					rand[i] = (byte) ((rand[i] % 26) + 97);
					
				}
			}
		}
		
		if (!with_digits && digitspos != -1) {
			for (int i = 0; i < length; i++) {
				if (rand[i] >= 48 && rand[i] <= 57)
					rand[i] = (byte) ((rand[i] % 26) + 97);
			}
		}
		
		// Lowercasing the finished String also undoes any uppercase letters made above.
		if (!with_uppercase) return new String(rand).toLowerCase();
		else return new String(rand);
	}
}
