/*
 * Value type for a ship's IMO number of six or seven digits whose last digit is a check digit.
 * Every way to get an instance (both of methods, fromNumberWithoutCheckDigit, fromString and
 * deserialization) ends in checkNumber. checkNumber rejects numbers out of range or with a wrong
 * check digit, and it caches the check sum and check digit. maybe turns any such failure into
 * null. Equality and hashing use only the stored number.
 */
package com.bravivex.ship;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class ImoNumber implements Serializable {

    public static final int MIN_NUM_DIGITS = 6;
    public static final int MAX_NUM_DIGITS = 7;

    public static final int MIN_NUMBER = intPow(10, MIN_NUM_DIGITS - 1);      //   100 000
    public static final int MAX_NUMBER = intPow(10, MAX_NUM_DIGITS) - 1;      // 9 999 999 (max int is 2147483647)

    private final int number;

    /**
     * Transient, so these are not serialized; readObject rebuilds them by running checkNumber
     * again.
     */
    private transient int checkSum;
    private transient int checkDigit;


    private ImoNumber(int number) {
        this.number = number;
        checkNumber();
    }

    /**
     * Catches any Exception from validation, so a number out of range and a wrong check digit both
     * give null instead of an error.
     */
    public static ImoNumber maybe(int number) {
        try {
            return ImoNumber.of(number);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static ImoNumber of(int number) {
        return new ImoNumber(number);
    }

    public static ImoNumber of(int numberWithoutCheckDigit, int checkDigit) {
        if (checkDigit < 0 || checkDigit > 9)
            throw new IllegalArgumentException("check digit out of bounds (0 <= check digit <= 9)");
        // Appends the digit as the last place: 907472 with 9 becomes 9074729, which then goes
        // through full validation.
        return ImoNumber.of(10 * numberWithoutCheckDigit + checkDigit);
    }

    public static ImoNumber fromNumberWithoutCheckDigit(int numberWithoutCheckDigit) {
        // Derives the digit that makes the number valid; for example 907472 has check sum 139, so
        // it gets 139 % 10 = 9.
        return ImoNumber.of(numberWithoutCheckDigit, computeChecksum(numberWithoutCheckDigit) % 10);
    }

    /**
     * Parses strings like "IMO 1234567"; spaces and case are ignored and the "IMO" prefix is optional.
     */
    public static ImoNumber fromString(String imoString) {
        if (imoString == null) {
            throw new NullPointerException("imo string must not be null");
        }
        //Parse leniently:
        var parts = imoString.replace(" ", "").toLowerCase().split("imo", 2);
        String numberString;
        if (parts.length == 1) {
            numberString = parts[0].trim();
        } else {
            numberString = parts[1].trim();
        }
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric remainder, so
        // such input fails before the range check.
        int num = Integer.parseInt(numberString, 10);
        return ImoNumber.of(num);
    }

    public int getNumber() {
        return number;
    }

    public int getCheckSum() {
        return checkSum;
    }

    public int getCheckDigit() {
        return checkDigit;
    }

    public int getNumberWithoutCheckDigit() {
        // Integer division drops the last digit, which is the check digit.
        return number / 10;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImoNumber imoNumber = (ImoNumber) o;
        return number == imoNumber.number;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only number.
        return number;
    }

    /**
     * Formats as "IMO 1234567", zero-padded to the given number of digits.
     */
    public String toString(int numDigits) {
        if (numDigits < MIN_NUM_DIGITS) {
            throw new IllegalArgumentException("number of digits has to be >= " + MIN_NUM_DIGITS);
        }
        if (numDigits > MAX_NUM_DIGITS) {
            throw new IllegalArgumentException("number of digits has to be <= " + MAX_NUM_DIGITS);
        }
        // %0Nd only sets a minimum width, so a seven-digit number still prints in full when six
        // digits are requested.
        return "IMO " + String.format("%0" + numDigits + "d", number);
    }

    public String toStringFancy() {
        // For 9074729 this gives "IMO 907472 9".
        return "IMO " + String.format("%06d", getNumberWithoutCheckDigit()) + " " + checkDigit;
    }

    @Override
    public String toString() {
        return toString(MAX_NUM_DIGITS);
    }

    // ================================================================================================
    // Internal
    // ================================================================================================

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Validating after the default read restores the transient fields and rejects a stream
        // whose number is out of range or carries a wrong check digit.
        in.defaultReadObject();
        checkNumber();
    }


    private void checkNumber() {
        if (number < MIN_NUMBER) {
            throw new IllegalArgumentException("Too small for valid IMO number: " + number + " (min=" + MIN_NUMBER + ")");
        }
        if (number > MAX_NUMBER) {
            throw new IllegalArgumentException("Too large for valid IMO number: " + number + " (max=" + MAX_NUMBER + ")");
        }

        // The expected check digit is the last digit of the weighted sum of all digits but the
        // final one.
        int checkSum = computeChecksum(number / 10);
        int checkDigit = checkSum % 10;
        int givenCheckDigit = number % 10;
        if (checkDigit != givenCheckDigit) {
            throw new IllegalArgumentException("Invalid IMO number (check digit should be " + checkDigit + ")");
        }

        this.checkDigit = checkDigit;
        this.checkSum = checkSum;
    }

    private static int computeChecksum(int num) {
        // Weights start at 2 for the rightmost digit and rise by one for each digit to the left:
        // 907472 gives 2*2 + 7*3 + 4*4 + 7*5 + 0*6 + 9*7 = 139.
        int digitWeight = 2;
        int sum = 0;
        while (num > 0) {
            int digit = num % 10;
            sum += digitWeight * digit;
            num /= 10;
            digitWeight++;
        }
        return sum;
    }

    private static int intPow(int base, int exp) {
        // Repeated multiplication, used here only for the two bounds, 10^5 and 10^7.
        int res = 1;
        for (int i = 0; i < exp; i++) {
            res *= base;
        }
        return res;
    }
}
