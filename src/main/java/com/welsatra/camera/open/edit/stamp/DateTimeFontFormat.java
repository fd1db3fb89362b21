/*
 * Maps each element of a date/time stamp format (year, month name, month, day, hours, minutes,
 * AM/PM, analog hands, separators) to an index into a bitmap array through its own getBitmapIndex
 * override. Numeric elements split their value into decimal digits and return the digit at the
 * requested position, so digits take indices 0-9 while the separators use 10, 11 and 12. The
 * analog hand constants always return 0 and supply a rotation angle through getAnalogClockAngle
 * instead.
 */
package com.welsatra.camera.open.edit.stamp;

/* to describe date format and type  */
public enum DateTimeFontFormat {
    YYYY(0, "yyyy", 13) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get4DigitNumberArray(dateTime.year)[index];
        }
    },
    MMM(1, "mmm", 36) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            // Three slots per month: for month 12, position 2 gives 2 + 11*3 = 35, the last slot
            // below devideNum 36.
            return index + (dateTime.month-1)*3;
        }
    },
    MM(2, "mm", 13) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get2DigitNumberArray(dateTime.month)[index];
        }
    },
    DD(3, "dd", 13) { //11/01
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get2DigitNumberArray(dateTime.day)[index];
        }
    },
    HH24(4, "hh24", 13) { //23:00
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get2DigitNumberArray(dateTime.hour)[index];
        }
    },
    HH12(5, "hh12", 13) { //11:00
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get2DigitNumberArray(dateTime.hour)[index];
        }
    },
    MIN(6, "min", 13) { //11:00
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return get2DigitNumberArray(dateTime.min)[index];
        }
    },
    A(7, "a", 4) { //PM
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            // AM uses slots 2 and 3; any other hourType uses slots 0 and 1.
            return HourType.AM == dateTime.hourType ? 2+index: 0+index;
        }
    },
    ANH(8, "anh", 1) { // for analog clock hour needle
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return 0;
        }
    },
    ANM(9, "anm", 1) { // for analog clock min needle
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return 0;
        }
    },
    // separators
    DOT(4, ".", 13) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return 10;
        }
    },
    SLASH(5, "/", 13) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return 11;
        }
    },
    HYPHEN(6, "-", 13) {
        int getBitmapIndex(int index, DateTimeProperties dateTime) {
            return 12;
        }
    };

    public int idx;
    public String format;
    /**
     * For in-range values, getBitmapIndex stays below this count, e.g. A reaches at most 3 of 4.
     */
    public int devideNum;
    DateTimeFontFormat (int idx, String format, int devideNum) {
        this.idx = idx;
        this.format = format;
        this.devideNum = devideNum;
    }

    // to calculate the bitmap array index following date
    abstract int getBitmapIndex(int index, DateTimeProperties dateTime);
    /**
     * 1234 gives {1,2,3,4} and 987 gives {0,9,8,7}; a value above 9999 puts more than one digit in
     * the first slot.
     */
    int[] get4DigitNumberArray(int number) {
        int[] digitNumber = new int[4];
        digitNumber[0] = number / 1000;
        digitNumber[1] = (number % 1000) / 100;
        digitNumber[2] = (number % 100) / 10;
        digitNumber[3] = (number % 10);
        return digitNumber;
    }
    /**
     * Pads with a leading zero: 7 gives {0,7} and 45 gives {4,5}.
     */
    int[] get2DigitNumberArray(int number) {
        int[] digitNumber = new int[2];
        digitNumber[0] = number / 10;
        digitNumber[1] = (number % 10);
        return digitNumber;
    }

    public boolean isAnalogClockType() {
        return this == ANH || this == ANM;
    }

    /**
     * The hour hand turns 30 degrees per hour plus 0.5 per minute, the minute hand 6 per minute:
     * hour 3, min 30 gives 105 and 180. Other constants get 0.
     */
    public float getAnalogClockAngle(int hour, int min) {
        if(this == ANH) {
            return (hour*30.0f)+(min*0.5f);
        }else if(this == ANM) {
            return (min*6.0f);
        }else { //ERROR
            return 0.0f;
        }
    }
}
