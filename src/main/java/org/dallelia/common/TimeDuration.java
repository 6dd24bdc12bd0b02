/*
 * Represents a length of time as three parts, calendar months, whole seconds and a nanosecond
 * remainder, and builds it from text, from java.time.Duration or from single units. parse reads a
 * compact form such as 1y2mo3d4h5m6s7ms8us9ns, and toString writes that same form back. Instances
 * are immutable: every add method returns a new value. Months stay apart from seconds because
 * their length depends on the date, so only the addTo methods apply them, while the to*
 * conversions read seconds and nanos alone.
 */
package org.dallelia.common;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class TimeDuration {

    /**
     * Fixed-length units in seconds; years and months have none here because parse counts a year
     * as 12 months.
     */
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;
    private static final int SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY;

    private static final long NANOS_PER_MILLI = 1_000_000L;
    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    /**
     * 0s
     */
    public static final TimeDuration ZERO = new TimeDuration(0L, 0);

    /**
     * Calendar months, including 12 for each year parsed from 'y'; kept out of seconds because a
     * month has no fixed length.
     */
    private final int months;
    private final long seconds;
    /**
     * Nanosecond remainder of seconds; parse and the add methods, given nanos in [0, 1e9), return
     * nanos in that range and carry the sign in seconds, e.g. -1.5 s is stored as -2 s plus
     * 500,000,000 ns.
     */
    private final int nanos;

    private TimeDuration(long seconds, int nanos) {
        this(0, seconds, nanos);
    }

    /**
     * Duration already gives a negative length as negative seconds plus nanos in [0, 1e9), so both
     * parts are copied as they are.
     */
    public static TimeDuration of(Duration duration) {
        return new TimeDuration(duration.getSeconds(), duration.getNano());
    }

    /**
     * Each number must be followed by its unit: y, mo, w, d, h, m, s, ms, us or µs, or ns; parts
     * add up, so 1h90m gives 9000 seconds. Null throws NullPointerException; an empty string has
     * no parts and gives ZERO; a number left without a unit, an unknown letter, or a unit with no
     * number before it throws IllegalArgumentException.
     */
    public static TimeDuration parse(String text) {
        Objects.requireNonNull(text, "text");
        boolean neg = false;
        long seconds = 0L;
        long nanos = 0L;
        int month = 0;
        int length = text.length();

        // True while no digit of the current part has been read; a unit is accepted only when this
        // is false and a '-' only when it is true, so a sign can stand only between parts.
        boolean hasNotDigit = true;
        long num = 0L;

        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                hasNotDigit = false;
                int n = c - '0';
                if (num == 0L) num = n;
                else num = num * 10 + n;
            } else if (c == '-') {
                if (!hasNotDigit)
                    throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                // The sign is not reset after a unit, so it applies to every later part until
                // another '-' flips it back.
                neg = !neg;
            } else {
                if (hasNotDigit)
                    throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                if (c == 's') {
                    seconds += neg ? -num : num;
                } else if (c == 'm') {
                    // 'm' means minutes unless followed by 's' or 'o'; it is also minutes when
                    // followed by a digit or at the end of the text, and any other following
                    // character, '-' included, is rejected.
                    if (i < length - 1) {
                        char nc = text.charAt(i + 1);
                        if (nc == 's') {
                            nanos += neg ? -num * NANOS_PER_MILLI : num * NANOS_PER_MILLI;
                            i++;
                        } else if (nc == 'o') {
                            month += neg ? -num : num;
                            i++;
                        } else if (nc < '0' || nc > '9')
                            throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                        else seconds += neg ? -num * 60 : num * 60;
                    } else seconds += neg ? -num * 60 : num * 60;
                } else if (c == 'd') {
                    seconds += neg ? -num * SECONDS_PER_DAY : num * SECONDS_PER_DAY;
                } else if (c == 'h') {
                    seconds += neg ? -num * SECONDS_PER_HOUR : num * SECONDS_PER_HOUR;
                } else if (c == 'y') {
                    month += neg ? -num * 12 : num * 12;
                } else if (c == 'w') {
                    seconds += neg ? -num * SECONDS_PER_WEEK : num * SECONDS_PER_WEEK;
                } else if (c == 'n') {
                    if (i < length - 1 && text.charAt(i + 1) == 's') {
                        nanos += neg ? -num : num;
                        i++;
                    } else
                        throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                } else if (c == 'u' || c == '\u00b5') {
                    if (i < length - 1 && text.charAt(i + 1) == 's') {
                        nanos += neg ? -num * 1000 : num * 1000;
                        i++;
                    } else
                        throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                } else throw new IllegalArgumentException("cannot be parsed to a duration: " + text);
                // Reset so the next part starts fresh and the check after the loop can find a
                // number left without a unit.
                hasNotDigit = true;
                num = 0L;
            }
        }
        if (!hasNotDigit)
            throw new IllegalArgumentException("cannot be parsed to a duration: " + text);

        if (month == 0 && seconds == 0 && nanos == 0) return ZERO;

        // Brings nanos into [0, 1e9) by borrowing from seconds. For -1500ms nanos is
        // -1,500,000,000: one second is carried and 500,000,000 remains, then one more second is
        // borrowed, giving -2 s plus 500,000,000 ns.
        if (nanos < 0) {
            nanos = -nanos;
            long carrySeconds = nanos / NANOS_PER_SECOND;
            int remainderNanos = (int) (nanos % NANOS_PER_SECOND);
            seconds -= carrySeconds;

            // 'normalize' the nanos
            if (remainderNanos > 0) {
                seconds -= 1;
                nanos = (int) (NANOS_PER_SECOND - remainderNanos);
            } else nanos = 0;
        } else if (nanos >= NANOS_PER_SECOND) {
            // Moves whole seconds out of nanos, e.g. 1500ms gives 1 s plus 500,000,000 ns.
            long carrySeconds = nanos / NANOS_PER_SECOND;
            nanos = (int) (nanos % NANOS_PER_SECOND);
            seconds += carrySeconds;
        }

        return new TimeDuration(month, seconds, (int) nanos);
    }

    public static TimeDuration ofMonths(int month) {
        if (month == 0) return ZERO;
        return new TimeDuration(month, 0L, 0);
    }

    public static TimeDuration ofDays(long days) {
        return ofSeconds(days * SECONDS_PER_DAY);
    }

    public static TimeDuration ofHours(long hours) {
        return ofSeconds(hours * SECONDS_PER_HOUR);
    }

    public static TimeDuration ofMinutes(long minutes) {
        return ofSeconds(minutes * 60);
    }

    public static TimeDuration ofSeconds(long seconds) {
        if (seconds == 0) return ZERO;
        return new TimeDuration(seconds, 0);
    }

    /**
     * Java division truncates toward zero, so for negative input both parts are negative, e.g.
     * -1500 gives -1 s and -500,000,000 ns.
     */
    public static TimeDuration ofMillis(long millis) {
        if (millis == 0) return ZERO;
        return new TimeDuration(
                millis / 1000,
                (int) ((millis % 1000) * NANOS_PER_MILLI));
    }

    /**
     * Splits the same way at microsecond scale, e.g. 2,500,000 gives 2 s and 500,000,000 ns.
     */
    public static TimeDuration ofMicros(long micros) {
        if (micros == 0) return ZERO;
        return new TimeDuration(
                micros / 1000_000,
                ((int) (micros % 1000_000)) * 1000);
    }

    public static TimeDuration ofNanos(long nanos) {
        if (nanos == 0) return ZERO;
        return new TimeDuration(
                nanos / NANOS_PER_SECOND,
                (int) (nanos % NANOS_PER_SECOND));
    }

    /**
     * Built from the total nanoseconds, so months are left out.
     */
    public Duration toDuration() {
        return Duration.ofNanos(toNanos());
    }

    // days
    public long toDays() {
        // Truncates toward zero and ignores months and nanos; the other whole-unit getters below
        // work the same way.
        return seconds / SECONDS_PER_DAY;
    }

    // hours
    public long toHours() {
        return seconds / SECONDS_PER_HOUR;
    }

    // hours of [0, 24)
    public int toHoursPart() {
        return (int) (toHours() % 24);
    }

    // minutes
    public long toMinutes() {
        return seconds / 60;
    }

    // minutes of [0, 60)
    public int toMinutesPart() {
        return (int) (toMinutes() % 60);
    }

    // seconds
    public long toSeconds() {
        return seconds;
    }

    // seconds of [0, 60)
    public int toSecondsPart() {
        return (int) (seconds % 60);
    }

    // millis
    public long toMillis() {
        // Nanos add only whole milliseconds, e.g. 2 s plus 1,500,000 ns gives 2001.
        return seconds * 1000 + toMillisPart();
    }

    // millis of [0, 1000)
    public int toMillisPart() {
        return nanos / 1000_000;
    }

    // micros
    public long toMicros() {
        return seconds * 1000_000 + nanos / 1000;
    }

    // micros of [0, 1000)
    public int toMicrosPart() {
        // Microseconds left once whole milliseconds are removed, e.g. nanos 1,234,567 gives 234.
        return nanos / 1000 % 1000;
    }

    // nanos
    public long toNanos() {
        return seconds * NANOS_PER_SECOND + nanos;
    }

    // nanos of [0, 1000)
    public int toNanosPart() {
        return nanos % 1000;
    }

    public TimeDuration addMonths(int months) {
        return new TimeDuration(this.months + months, seconds, nanos);
    }

    public TimeDuration addDays(long days) {
        return new TimeDuration(months, seconds + days * SECONDS_PER_DAY, nanos);
    }

    public TimeDuration addHours(long hours) {
        return new TimeDuration(months, seconds + hours * SECONDS_PER_HOUR, nanos);
    }

    public TimeDuration addMinutes(long minutes) {
        return new TimeDuration(months, seconds + minutes * 60, nanos);
    }

    public TimeDuration addSeconds(long seconds) {
        return new TimeDuration(months, this.seconds + seconds, nanos);
    }

    public TimeDuration addMillis(long millis) {
        // Adds the split amount and carries one second on overflow, e.g. 1 s 900,000,000 ns plus
        // 200 ms first gives 1,100,000,000 ns, then 2 s and 100,000,000 ns.
        if (millis >= 0) {
            long seconds = this.seconds + millis / 1000;
            int nanos = (int) ((millis % 1000) * NANOS_PER_MILLI) + this.nanos;
            if (nanos >= NANOS_PER_SECOND) {
                seconds += 1;
                nanos = (int) (nanos - NANOS_PER_SECOND);
            }
            return new TimeDuration(months, seconds, nanos);
        } else {
            // Subtracts the size and borrows one second when the nanos to remove exceed
            // this.nanos, e.g. 2 s 100,000,000 ns minus 300 ms gives 1 s and 800,000,000 ns.
            millis = -millis;
            long seconds = millis / 1000;
            int nanos = (int) ((millis % 1000) * NANOS_PER_MILLI);
            seconds = this.seconds - seconds;
            if (nanos <= this.nanos) {
                nanos = this.nanos - nanos;
            } else {
                seconds -= 1;
                nanos = (int) (NANOS_PER_SECOND - nanos + this.nanos);
            }
            return new TimeDuration(months, seconds, nanos);
        }
    }

    /**
     * Same carry and borrow as addMillis, with microseconds as the unit.
     */
    public TimeDuration addMicros(long micros) {
        if (micros >= 0) {
            long seconds = this.seconds + micros / 1000_000;
            int nanos = (int) ((micros % 1000_000) * 1000) + this.nanos;
            if (nanos >= NANOS_PER_SECOND) {
                seconds += 1;
                nanos = (int) (nanos - NANOS_PER_SECOND);
            }
            return new TimeDuration(months, seconds, nanos);
        } else {
            micros = -micros;
            long seconds = micros / 1000_000;
            int nanos = (int) ((micros % 1000_000) * 1000);
            seconds = this.seconds - seconds;
            if (nanos <= this.nanos) {
                nanos = this.nanos - nanos;
            } else {
                seconds -= 1;
                nanos = (int) (NANOS_PER_SECOND - nanos + this.nanos);
            }
            return new TimeDuration(months, seconds, nanos);
        }
    }

    /**
     * Same carry and borrow as addMillis, with the amount already in nanoseconds.
     */
    public TimeDuration addNanos(long nanos) {
        if (nanos >= 0) {
            long seconds = this.seconds + nanos / NANOS_PER_SECOND;
            int newNanos = (int) (nanos % NANOS_PER_SECOND) + this.nanos;
            if (newNanos >= NANOS_PER_SECOND) {
                seconds += 1;
                newNanos = (int) (newNanos - NANOS_PER_SECOND);
            }
            return new TimeDuration(months, seconds, newNanos);
        } else {
            nanos = -nanos;
            long seconds = nanos / NANOS_PER_SECOND;
            int newNanos = (int) (nanos % NANOS_PER_SECOND);
            seconds = this.seconds - seconds;
            if (newNanos <= this.nanos) {
                newNanos = this.nanos - newNanos;
            } else {
                seconds -= 1;
                newNanos = (int) (NANOS_PER_SECOND - newNanos + this.nanos);
            }
            return new TimeDuration(months, seconds, newNanos);
        }
    }

    /**
     * Months are added before seconds, and Calendar pins the day to the last day of a shorter
     * month; nanos are dropped and seconds are narrowed to int for Calendar.add.
     */
    public Date addTo(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.SECOND, (int) seconds);
        return calendar.getTime();
    }

    /**
     * Same order as the Date version, months then seconds; nanos are not applied.
     */
    public LocalDateTime addTo(LocalDateTime localDateTime) {
        if (months != 0) localDateTime = localDateTime.plusMonths(months);
        if (seconds != 0) localDateTime = localDateTime.plusSeconds(seconds);
        return localDateTime;
    }

    /**
     * Only months apply; seconds, whole days among them, and nanos are ignored.
     */
    public LocalDate addTo(LocalDate localDate) {
        if (months != 0) localDate = localDate.plusMonths(months);
        return localDate;
    }

    /**
     * Only seconds apply and LocalTime wraps past midnight, so 25h added to 23:00 gives 00:00;
     * months are ignored.
     */
    public LocalTime addTo(LocalTime localTime) {
        if (seconds != 0) localTime = localTime.plusSeconds(seconds);
        return localTime;
    }

    @Override
    public String toString() {
        // Shortcut for the shared instance; other all-zero values fall through to the final length
        // check.
        if (this == ZERO) return "0s";
        StringBuilder s = new StringBuilder();
        // A negative part is written as its size after a '-', which parse applies to all later
        // parts, so a second '-' flips the sign back, e.g. -1 month plus 5 seconds gives -1mo-5s.
        if (months < 0) s.append("-");
        if (months != 0) {
            int year = Math.abs(months) / 12;
            int month = Math.abs(months) % 12;
            if (year > 0) s.append(year).append('y');
            if (month > 0) s.append(month).append("mo");
        }
        // Sign of the time part; when seconds is 0 it comes from nanos, which ofMillis and similar
        // factories may store as negative.
        boolean negative = this.seconds < 0 || this.seconds == 0 && this.nanos < 0;
        long seconds = negative ? -this.seconds : this.seconds;
        int nanos = negative ? -this.nanos : this.nanos;
        // Undoes the borrow kept in the fields: -2 s plus 500,000,000 ns becomes 2 s and
        // -500,000,000 ns, then 1 s and 500,000,000 ns, and prints as -1s500ms.
        if (nanos < 0) {
            seconds -= 1;
            nanos += (int) NANOS_PER_SECOND;
        }
        // A negative months part and a negative time part share one '-', so -1 month minus 5
        // seconds prints as -1mo5s.
        if ((months < 0) != negative && (seconds > 0 || nanos > 0)) s.append("-");
        if (seconds > 0) {
            // Divides through each unit in turn, e.g. 90061 s gives 1d1h1m1s; weeks are never
            // written, so 7 days print as 7d.
            long day = seconds / SECONDS_PER_DAY;
            int h = (int) (seconds % SECONDS_PER_DAY);
            int minute = h % SECONDS_PER_HOUR;
            h /= SECONDS_PER_HOUR;
            int second = minute % 60;
            minute /= 60;
            if (day > 0) s.append(day).append('d');
            if (h > 0) s.append(h).append('h');
            if (minute > 0) s.append(minute).append('m');
            if (second > 0) s.append(second).append('s');
        }
        if (nanos > 0) {
            // Splits nanos the same way, e.g. 1,002,003 gives 1ms2us3ns.
            int milli = nanos / (int) NANOS_PER_MILLI;
            int micro = nanos % 1000_000;
            int nano = micro % 1000;
            micro /= 1000;
            if (milli > 0) s.append(milli).append("ms");
            if (micro > 0) s.append(micro).append("us");
            if (nano > 0) s.append(nano).append("ns");
        }

        // Reached when all parts are zero.
        if (s.length() == 0) return "0s";
        return s.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the parts field by field with no conversion between them, so 1mo and 30d are
        // unequal.
        if (!(obj instanceof TimeDuration)) return false;
        TimeDuration other = (TimeDuration) obj;
        return this.months == other.months
                && this.seconds == other.seconds
                && this.nanos == other.nanos;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(months, seconds, nanos);
    }

    public int getMonths() {
        return months;
    }

    public long getSeconds() {
        return seconds;
    }

    public int getNanos() {
        return nanos;
    }

    private TimeDuration(int months, long seconds, int nanos) {
        this.months = months;
        this.seconds = seconds;
        this.nanos = nanos;
    }
}
