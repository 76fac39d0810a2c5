/*
 * Converts java.util.Date to and from ISO-8601 text for Gson. write always emits UTC with a Z
 * suffix, and read turns text with any offset into the same instant. A JSON null maps to and from
 * a null Date.
 */
package cloud.elnoria.drive.plugins.xrs.typeadapters;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Reads and writes a Date as ISO-8601 text in UTC, as JavaScript's Date.toJSON() gives it
 * (2024-05-01T10:00:00.000Z); an offset instead of Z is read too.
 */
public class UtcDateTypeAdapter extends TypeAdapter<Date> {
    private final boolean writeMillis;

    /** @param writeMillis whether written dates carry their milliseconds */
    public UtcDateTypeAdapter(boolean writeMillis) {
        this.writeMillis = writeMillis;
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
            return;
        }
        Instant instant = date.toInstant();
        // Every Date carries whole milliseconds, so with writeMillis 10:00:00.500 prints as
        // 10:00:00.500Z, while a time on a whole second prints as 10:00:00Z. Without writeMillis,
        // truncation drops the fraction, so 10:00:00.500 becomes 10:00:00Z.
        out.value(DateTimeFormatter.ISO_INSTANT.format(writeMillis ? instant : instant.truncatedTo(ChronoUnit.SECONDS)));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // Peeking first consumes a JSON null here; nextString would otherwise fail on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            // OffsetDateTime.parse needs a Z or an offset. Text without one, such as
            // 2024-05-01T10:00:00, fails and is turned into a JsonParseException.
            return Date.from(OffsetDateTime.parse(text).withOffsetSameInstant(ZoneOffset.UTC).toInstant());
        } catch (DateTimeParseException e) {
            // The parse exception is kept as the cause, and the message shows the rejected text.
            throw new JsonParseException("Not an ISO-8601 date: " + text, e);
        }
    }
}
