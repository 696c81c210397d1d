/*
 * Defines a Parcelable value type for one decoded barcode, plus nested value types for the
 * structured content it can carry, such as contact, calendar, message and network details. Each
 * type keeps public fields tagged with SafeParcelable ids and has a constructor whose parameter
 * ids match those fields. Each writeToParcel opens an object header, writes every field under its
 * id, then closes the header. Nested objects and arrays go through the same writer with the same
 * flags, so writing a Barcode writes its whole tree of parts. getBoundingBox derives an
 * axis-aligned Rect from the stored corner points.
 */
package app.barcode.data;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Barcode data: the raw encoded value and a parsed version of it for common data types.
 */
@SafeParcelable.Class(creator = "BarcodeCreator")
@SafeParcelable.Reserved(1)
public class Barcode extends AbstractSafeParcelable {

  /** A container for email details. */
  @SafeParcelable.Class(creator = "EmailCreator")
  @SafeParcelable.Reserved(1)
  public static class Email extends AbstractSafeParcelable {
    @RecentlyNonNull
    public static final Parcelable.Creator<Email> CREATOR = new EmailCreator();

    /** An email type. */
    @SafeParcelable.Field(id = 2)
    public int type;

    /** Email address. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String address;

    /** Email subject. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 4)
    public String subject;

    /** Email message. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 5)
    public String body;

    /**
     * Leaves every field at its Java default (0 for type, null for the three strings) until the
     * caller assigns them directly.
     */
    public Email() {}

    /**
     * This is the constructor marked for rebuilding from a parcel. Each Param id equals the Field
     * id of the field it fills (2 type, 3 address, 4 subject, 5 body), so a new field needs both
     * annotations with the same id.
     */
    @SafeParcelable.Constructor
    public Email(
        @SafeParcelable.Param(id = 2) int type,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String address,
        @RecentlyNonNull @SafeParcelable.Param(id = 4) String subject,
        @RecentlyNonNull @SafeParcelable.Param(id = 5) String body) {
            this.type = type;
            this.address = address;
            this.subject = subject;
            this.body = body;
        }

    /**
     * Each value is written under the id from its field's annotation, because reading matches
     * values by id, not by position. The false passed to writeString leaves a null string out of
     * the parcel rather than recording an explicit null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      // beginObjectHeader reserves a header slot and returns its position. finishObjectHeader uses
      // that position to fill in the object's total size, so the two calls must wrap every field
      // write.
      int start = SafeParcelWriter.beginObjectHeader(dest);
      // An int has no null case, so it is always written, including when it is 0.
      SafeParcelWriter.writeInt(dest, 2, type);
      SafeParcelWriter.writeString(dest, 3, address, false);
      SafeParcelWriter.writeString(dest, 4, subject, false);
      SafeParcelWriter.writeString(dest, 5, body, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for phone data. */
  @SafeParcelable.Class(
      creator = "PhoneCreator")
  @SafeParcelable.Reserved(1)
  public static class Phone extends AbstractSafeParcelable {
    /**
     * Same CREATOR rule as the other nested types: the field name is fixed by Android, and the
     * class is the one named in the annotation.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();

    /** Phone type. */
    @SafeParcelable.Field(id = 2)
    public int type;

    /** Phone number. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String number;

    /**
     * type stays 0 and number stays null until assigned.
     */
    public Phone() {}

    /**
     * Param id 2 fills type and id 3 fills number, matching the Field ids above.
     */
    @SafeParcelable.Constructor
    public Phone(
        @SafeParcelable.Param(id = 2) int type,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String number) {
      this.type = type;
      this.number = number;
    }

    /**
     * Writes the two fields under ids 2 and 3. A null number is omitted because of the false
     * argument.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeInt(dest, 2, type);
      SafeParcelWriter.writeString(dest, 3, number, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for sms details. */
  @SafeParcelable.Class(creator = "SmsCreator")
  @SafeParcelable.Reserved(1)
  public static class Sms extends AbstractSafeParcelable {
    @RecentlyNonNull
    public static final Parcelable.Creator<Sms> CREATOR = new SmsCreator();

    /** Sms phone number. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String phoneNumber;

    /** Sms message body. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String message;

    /**
     * Both strings stay null until assigned.
     */
    public Sms() {}

    /**
     * Parameter ids 2 and 3 map to phoneNumber and message in that order.
     */
    @SafeParcelable.Constructor
    public Sms(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String phoneNumber,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String message) {
      this.phoneNumber = phoneNumber;
      this.message = message;
    }

    /**
     * Writes the strings only. A null phoneNumber or message is skipped rather than written as
     * null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, phoneNumber, false);
      SafeParcelWriter.writeString(dest, 3, message, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for Wi-Fi info. */
  @SafeParcelable.Class(creator = "WiFiCreator")
  @SafeParcelable.Reserved(1)
  public static class WiFi extends AbstractSafeParcelable {
    /**
     * The creator named in the annotation, under the required CREATOR name.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<WiFi> CREATOR = new WiFiCreator();

    /** Wi-Fi network SSID. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String ssid;

    /** Wi-Fi network password. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String password;

    /** Wi-Fi encryption type. */
    @SafeParcelable.Field(id = 4)
    public int encryptionType;

    /**
     * ssid and password start null, and encryptionType starts 0.
     */
    public WiFi() {}

    /**
     * The ids run 2, 3, 4 as ssid, password, encryptionType. The int comes last here, unlike Email
     * and Phone, where the int is id 2.
     */
    @SafeParcelable.Constructor
    public WiFi(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String ssid,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String password,
        @SafeParcelable.Param(id = 4) int encryptionType) {
      this.ssid = ssid;
      this.password = password;
      this.encryptionType = encryptionType;
    }

    /**
     * The strings go first under ids 2 and 3, then the int under id 4. The int is written even
     * when it is 0.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, ssid, false);
      SafeParcelWriter.writeString(dest, 3, password, false);
      SafeParcelWriter.writeInt(dest, 4, encryptionType);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for a url bookmark. */
  @SafeParcelable.Class(
      creator = "UrlBookmarkCreator")
  @SafeParcelable.Reserved(1)
  public static class UrlBookmark extends AbstractSafeParcelable {
    /**
     * Required static creator, matching the creator name in the annotation.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<UrlBookmark> CREATOR = new UrlBookmarkCreator();

    /** Barcode bookmark title. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String title;

    /** Barcode bookmark url. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String url;

    /**
     * title and url start null.
     */
    public UrlBookmark() { }

    /**
     * Param ids 2 and 3 fill title and url.
     */
    @SafeParcelable.Constructor
    public UrlBookmark(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String title,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String url) {
      this.title = title;
      this.url = url;
    }

    /**
     * A null title or url is left out of the parcel because of the false argument.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, title, false);
      SafeParcelWriter.writeString(dest, 3, url, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for a geographic coordinate. */
  @SafeParcelable.Class(
      creator = "GeoPointCreator")
  @SafeParcelable.Reserved(1)
  public static class GeoPoint extends AbstractSafeParcelable {
    /**
     * Required static creator for GeoPoint.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();

    /** Position latitude. */
    @SafeParcelable.Field(id = 2)
    public double latitude;

    /** Position longitude. */
    @SafeParcelable.Field(id = 3)
    public double longitude;

    /**
     * Both coordinates start at 0.0, which the no-argument path cannot tell apart from a real
     * point at 0, 0.
     */
    public GeoPoint() { }

    /**
     * Param ids 2 and 3 fill latitude and longitude. The values are stored as given, with no range
     * check.
     */
    @SafeParcelable.Constructor
    public GeoPoint(
        @SafeParcelable.Param(id = 2) double latitude,
        @SafeParcelable.Param(id = 3) double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }

    /**
     * Both doubles are always written, since primitives cannot be skipped as null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeDouble(dest, 2, latitude);
      SafeParcelWriter.writeDouble(dest, 3, longitude);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** A container for a calendar date. */
  @SafeParcelable.Class(
      creator = "CalendarDateTimeCreator")
  @SafeParcelable.Reserved(1)
  public static class CalendarDateTime extends AbstractSafeParcelable {
    /**
     * Required static creator, the class named in the annotation.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<CalendarDateTime> CREATOR =
        new CalendarDateTimeCreator();

    /** Year. */
    @SafeParcelable.Field(id = 2)
    public int year;

    /** Month. */
    @SafeParcelable.Field(id = 3)
    public int month;

    /** Day. */
    @SafeParcelable.Field(id = 4)
    public int day;

    /** Hours. */
    @SafeParcelable.Field(id = 5)
    public int hours;

    /** Minutes. */
    @SafeParcelable.Field(id = 6)
    public int minutes;

    /** Seconds. */
    @SafeParcelable.Field(id = 7)
    public int seconds;

    /** True if it is in UTC time. */
    @SafeParcelable.Field(id = 8)
    public boolean isUtc;

    /** Raw timestamp value. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 9)
    public String rawValue;

    /**
     * All numeric parts start at 0, isUtc at false and rawValue at null.
     */
    public CalendarDateTime() { }

    /**
     * Ids 2 to 9 follow the field order, year through rawValue. Values are stored without any
     * range or calendar validation, so a month of 13 is kept as is.
     */
    @SafeParcelable.Constructor
    public CalendarDateTime(
        @SafeParcelable.Param(id = 2) int year,
        @SafeParcelable.Param(id = 3) int month,
        @SafeParcelable.Param(id = 4) int day,
        @SafeParcelable.Param(id = 5) int hours,
        @SafeParcelable.Param(id = 6) int minutes,
        @SafeParcelable.Param(id = 7) int seconds,
        @SafeParcelable.Param(id = 8) boolean isUtc,
        @RecentlyNonNull @SafeParcelable.Param(id = 9) String rawValue) {
      this.year = year;
      this.month = month;
      this.day = day;
      this.hours = hours;
      this.minutes = minutes;
      this.seconds = seconds;
      this.isUtc = isUtc;
      this.rawValue = rawValue;
    }

    /**
     * Writes the seven primitives unconditionally under ids 2 to 8. Only rawValue, id 9, can be
     * skipped when null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeInt(dest, 2, year);
      SafeParcelWriter.writeInt(dest, 3, month);
      SafeParcelWriter.writeInt(dest, 4, day);
      SafeParcelWriter.writeInt(dest, 5, hours);
      SafeParcelWriter.writeInt(dest, 6, minutes);
      SafeParcelWriter.writeInt(dest, 7, seconds);
      SafeParcelWriter.writeBoolean(dest, 8, isUtc);
      SafeParcelWriter.writeString(dest, 9, rawValue, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** Contains details about a calendar event extracted from a barcode. */
  @SafeParcelable.Class(
      creator = "CalendarEventCreator")
  @SafeParcelable.Reserved(1)
  public static class CalendarEvent extends AbstractSafeParcelable {
    /**
     * Required static creator for CalendarEvent.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new CalendarEventCreator();

    /** Event summary. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String summary;

    /** Event description. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String description;

    /** Event location. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 4)
    public String location;

    /** Event organizer. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 5)
    public String organizer;

    /** Event status. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 6)
    public String status;

    /** Event start date. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 7)
    public CalendarDateTime start;

    /** Event end date. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 8)
    public CalendarDateTime end;

    /**
     * Every field, including the two CalendarDateTime references, starts null.
     */
    public CalendarEvent() { }

    /**
     * Ids 2 to 6 are the five strings and ids 7 and 8 the start and end date objects. The date
     * objects are stored by reference, so a caller that later changes them changes this event too.
     */
    @SafeParcelable.Constructor
    public CalendarEvent(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String summary,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String description,
        @RecentlyNonNull @SafeParcelable.Param(id = 4) String location,
        @RecentlyNonNull @SafeParcelable.Param(id = 5) String organizer,
        @RecentlyNonNull @SafeParcelable.Param(id = 6) String status,
        @RecentlyNonNull @SafeParcelable.Param(id = 7) CalendarDateTime start,
        @RecentlyNonNull @SafeParcelable.Param(id = 8) CalendarDateTime end) {
      this.summary = summary;
      this.description = description;
      this.location = location;
      this.organizer = organizer;
      this.status = status;
      this.start = start;
      this.end = end;
    }

    /**
     * Nested CalendarDateTime values are written with writeParcelable, which nests their own
     * headers inside this one. flags is passed through so the nested writes see the same flags.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      // This local named start shadows the field named start for the rest of the method.
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, summary, false);
      SafeParcelWriter.writeString(dest, 3, description, false);
      SafeParcelWriter.writeString(dest, 4, location, false);
      SafeParcelWriter.writeString(dest, 5, organizer, false);
      SafeParcelWriter.writeString(dest, 6, status, false);
      // this.start is needed here because a bare start would mean the int header position declared
      // above, not the CalendarDateTime field.
      SafeParcelWriter.writeParcelable(dest, 7, this.start, flags, false);
      // end has no local of the same name, so it refers to the field directly. A null end is
      // skipped because of the false argument.
      SafeParcelWriter.writeParcelable(dest, 8, end, flags, false);
      // This start is the local header position, as finishObjectHeader requires.
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** Contains the details of a person. */
  @SafeParcelable.Class(
      creator = "PersonNameCreator")
  @SafeParcelable.Reserved(1)
  public static class PersonName extends AbstractSafeParcelable {
    /**
     * Required static creator for PersonName.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<PersonName> CREATOR = new PersonNameCreator();

    /** Person formatted name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String formattedName;

    /** Person name pronunciation. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String pronunciation;

    /** Person name prefix. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 4)
    public String prefix;

    /** Person first name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 5)
    public String first;

    /** Person middle name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 6)
    public String middle;

    /** Person last name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 7)
    public String last;

    /** Person name suffix. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 8)
    public String suffix;

    /**
     * All seven name strings start null.
     */
    public PersonName() { }

    /**
     * Ids 2 to 8 map in field order from formattedName through suffix. Each is stored without
     * trimming or checks.
     */
    @SafeParcelable.Constructor
    public PersonName(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String formattedName,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String pronunciation,
        @RecentlyNonNull @SafeParcelable.Param(id = 4) String prefix,
        @RecentlyNonNull @SafeParcelable.Param(id = 5) String first,
        @RecentlyNonNull @SafeParcelable.Param(id = 6) String middle,
        @RecentlyNonNull @SafeParcelable.Param(id = 7) String last,
        @RecentlyNonNull @SafeParcelable.Param(id = 8) String suffix) {
      this.formattedName = formattedName;
      this.pronunciation = pronunciation;
      this.prefix = prefix;
      this.first = first;
      this.middle = middle;
      this.last = last;
      this.suffix = suffix;
    }

    /**
     * Each of the seven strings is written under its own id, and any null one is omitted.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, formattedName, false);
      SafeParcelWriter.writeString(dest, 3, pronunciation, false);
      SafeParcelWriter.writeString(dest, 4, prefix, false);
      SafeParcelWriter.writeString(dest, 5, first, false);
      SafeParcelWriter.writeString(dest, 6, middle, false);
      SafeParcelWriter.writeString(dest, 7, last, false);
      SafeParcelWriter.writeString(dest, 8, suffix, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** Contains the details of a postal address associated with the barcode. */
  @SafeParcelable.Class(
      creator = "AddressCreator")
  @SafeParcelable.Reserved(1)
  public static class Address extends AbstractSafeParcelable {
    /**
     * Required static creator for Address.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

    /** Address type. */
    @SafeParcelable.Field(id = 2)
    public int type;

    /** Formatted address lines. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String[] addressLines;

    /**
     * type starts 0 and addressLines starts null.
     */
    public Address() { }

    /**
     * Param id 2 fills type and id 3 fills addressLines.
     */
    @SafeParcelable.Constructor
    public Address(
        @SafeParcelable.Param(id = 2) int type,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String[] addressLines) {
      this.type = type;
      // The array reference is kept, not copied, so later changes to the caller's array show up
      // here.
      this.addressLines = addressLines;
    }

    /**
     * Writes type, then the lines as a string array under id 3. A null array is skipped because of
     * the false argument.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeInt(dest, 2, type);
      SafeParcelWriter.writeStringArray(dest, 3, addressLines, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** Contains information about a contact extracted from the barcode. */
  @SafeParcelable.Class(
      creator = "ContactInfoCreator")
  @SafeParcelable.Reserved(1)
  public static class ContactInfo extends AbstractSafeParcelable {
    /**
     * Required static creator for ContactInfo.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();

    /** Contact person. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public PersonName personName;

    /** Contact organization. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String organization;

    /** Contact title. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 4)
    public String title;

    /** Contact phone numbers. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 5)
    public Phone[] phones;

    /** Contact email addresses. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 6)
    public Email[] emails;

    /** Contact urls. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 7)
    public String[] urls;

    /** Contact addresses. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 8)
    public Address[] addresses;

    /**
     * Every field, including the four arrays, starts null.
     */
    public ContactInfo() { }

    /**
     * Ids 2 to 8 fill personName, organization, title, phones, emails, urls and addresses in that
     * order.
     */
    @SafeParcelable.Constructor
    public ContactInfo(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) PersonName personName,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String organization,
        @RecentlyNonNull @SafeParcelable.Param(id = 4) String title,
        @RecentlyNonNull @SafeParcelable.Param(id = 5) Phone[] phones,
        @RecentlyNonNull @SafeParcelable.Param(id = 6) Email[] emails,
        @RecentlyNonNull @SafeParcelable.Param(id = 7) String[] urls,
        @RecentlyNonNull @SafeParcelable.Param(id = 8) Address[] addresses) {
      this.personName = personName;
      this.organization = organization;
      this.title = title;
      // All four arrays are stored by reference, so the caller and this object share them.
      this.phones = phones;
      this.emails = emails;
      this.urls = urls;
      this.addresses = addresses;
    }

    /**
     * Mixes three kinds of writes: writeParcelable for the single PersonName, writeString for
     * plain text, and writeTypedArray for the Phone, Email and Address arrays. Every element in
     * those arrays is written through its own writeToParcel with the same flags.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeParcelable(dest, 2, personName, flags, false);
      SafeParcelWriter.writeString(dest, 3, organization, false);
      SafeParcelWriter.writeString(dest, 4, title, false);
      SafeParcelWriter.writeTypedArray(dest, 5, phones, flags, false);
      SafeParcelWriter.writeTypedArray(dest, 6, emails, flags, false);
      SafeParcelWriter.writeStringArray(dest, 7, urls, false);
      SafeParcelWriter.writeTypedArray(dest, 8, addresses, flags, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /** Contains details about the license. */
  @SafeParcelable.Class(
      creator = "DriverLicenseCreator")
  @SafeParcelable.Reserved(1)
  public static class DriverLicense extends AbstractSafeParcelable {
    /**
     * Required static creator for DriverLicense.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<DriverLicense> CREATOR = new DriverLicenseCreator();

    /** License document type. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 2)
    public String documentType;

    /** Driver first name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 3)
    public String firstName;

    /** Driver middle name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 4)
    public String middleName;

    /** Driver last name. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 5)
    public String lastName;

    /** Driver gender. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 6)
    public String gender;

    /** Driver address street. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 7)
    public String addressStreet;

    /** Driver address city. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 8)
    public String addressCity;

    /** Driver address state. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 9)
    public String addressState;

    /** Driver address zip code. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 10)
    public String addressZip;

    /** Drivers license number. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 11)
    public String licenseNumber;

    /** Drivers license issue date. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 12)
    public String issueDate;

    /** Drivers license expiry date. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 13)
    public String expiryDate;

    /** Drivers license birth date. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 14)
    public String birthDate;

    /** Drivers license issue country. */
    @RecentlyNonNull
    @SafeParcelable.Field(id = 15)
    public String issuingCountry;

    /**
     * All fourteen string fields start null.
     */
    public DriverLicense() { }

    /**
     * Ids 2 to 15 map one to one, in declaration order, onto the fourteen string fields. Dates
     * such as issueDate are kept as raw strings and are not parsed here.
     */
    @SafeParcelable.Constructor
    public DriverLicense(
        @RecentlyNonNull @SafeParcelable.Param(id = 2) String documentType,
        @RecentlyNonNull @SafeParcelable.Param(id = 3) String firstName,
        @RecentlyNonNull @SafeParcelable.Param(id = 4) String middleName,
        @RecentlyNonNull @SafeParcelable.Param(id = 5) String lastName,
        @RecentlyNonNull @SafeParcelable.Param(id = 6) String gender,
        @RecentlyNonNull @SafeParcelable.Param(id = 7) String addressStreet,
        @RecentlyNonNull @SafeParcelable.Param(id = 8) String addressCity,
        @RecentlyNonNull @SafeParcelable.Param(id = 9) String addressState,
        @RecentlyNonNull @SafeParcelable.Param(id = 10) String addressZip,
        @RecentlyNonNull @SafeParcelable.Param(id = 11) String licenseNumber,
        @RecentlyNonNull @SafeParcelable.Param(id = 12) String issueDate,
        @RecentlyNonNull @SafeParcelable.Param(id = 13) String expiryDate,
        @RecentlyNonNull @SafeParcelable.Param(id = 14) String birthDate,
        @RecentlyNonNull @SafeParcelable.Param(id = 15) String issuingCountry) {
      this.documentType = documentType;
      this.firstName = firstName;
      this.middleName = middleName;
      this.lastName = lastName;
      this.gender = gender;
      this.addressStreet = addressStreet;
      this.addressCity = addressCity;
      this.addressState = addressState;
      this.addressZip = addressZip;
      this.licenseNumber = licenseNumber;
      this.issueDate = issueDate;
      this.expiryDate = expiryDate;
      this.birthDate = birthDate;
      this.issuingCountry = issuingCountry;
    }

    /**
     * Writes the fourteen strings under ids 2 to 15, skipping any that are null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeString(dest, 2, documentType, false);
      SafeParcelWriter.writeString(dest, 3, firstName, false);
      SafeParcelWriter.writeString(dest, 4, middleName, false);
      SafeParcelWriter.writeString(dest, 5, lastName, false);
      SafeParcelWriter.writeString(dest, 6, gender, false);
      SafeParcelWriter.writeString(dest, 7, addressStreet, false);
      SafeParcelWriter.writeString(dest, 8, addressCity, false);
      SafeParcelWriter.writeString(dest, 9, addressState, false);
      SafeParcelWriter.writeString(dest, 10, addressZip, false);
      SafeParcelWriter.writeString(dest, 11, licenseNumber, false);
      SafeParcelWriter.writeString(dest, 12, issueDate, false);
      SafeParcelWriter.writeString(dest, 13, expiryDate, false);
      SafeParcelWriter.writeString(dest, 14, birthDate, false);
      SafeParcelWriter.writeString(dest, 15, issuingCountry, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
    }
  }

  /**
   * Plain int stored under id 2. Nothing in this file interprets its values.
   */
  @SafeParcelable.Field(id = 2)
  public int format;

  /**
   * String under id 3, written right after format.
   */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 3)
  public String rawValue;
  /**
   * Declared here but carries id 16, so in writeToParcel it is written after driverLicense (id
   * 15), not after rawValue. The id, not the declaration order, decides its place.
   */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 16)
  public byte[] rawBytes;

  /**
   * Text value under id 4. It is stored separately from rawValue, and nothing here derives one
   * from the other.
   */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 4)
  public String displayValue;

  /**
   * Int under id 5. Nothing in this file ties its values to which nested detail object is filled.
   */
  @SafeParcelable.Field(id = 5)
  public int valueFormat;

  /** Corner points of the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 6)
  public Point[] cornerPoints;

  /** Email contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 7)
  public Email email;

  /** Phone details contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 8)
  public Phone phone;

  /** Sms details contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 9)
  public Sms sms;

  /** Wi-Fi details contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 10)
  public WiFi wifi;

  /** Bookmark details contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 11)
  public UrlBookmark urlBookmark;

  /** Geo location contained in the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 12)
  public GeoPoint geoPoint;

  /** Calendar event extracted from the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 13)
  public CalendarEvent calendarEvent;

  /** Contact info extracted from the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 14)
  public ContactInfo contactInfo;

  /** Driver license info extracted from the barcode. */
  @RecentlyNonNull
  @SafeParcelable.Field(id = 15)
  public DriverLicense driverLicense;

  /**
   * Boolean under id 17, the highest id in the class, written last.
   */
  @SafeParcelable.Field(id = 17)
  public boolean isValid;

  /**
   * Leaves cornerPoints null, so getBoundingBox throws a NullPointerException on such an object
   * unless cornerPoints is assigned first.
   */
  public Barcode() {}

  /**
   * Parameter order runs by id 2 to 17, with rawBytes at 16 and isValid at 17 last. The Param ids,
   * not the parameter positions, must match the Field ids.
   */
  @SafeParcelable.Constructor
  public Barcode(
      @SafeParcelable.Param(id = 2) int format,
      @RecentlyNonNull @SafeParcelable.Param(id = 3) String rawValue,
      @RecentlyNonNull @SafeParcelable.Param(id = 4) String displayValue,
      @SafeParcelable.Param(id = 5) int valueFormat,
      @RecentlyNonNull @SafeParcelable.Param(id = 6) Point[] cornerPoints,
      @RecentlyNonNull @SafeParcelable.Param(id = 7) Email email,
      @RecentlyNonNull @SafeParcelable.Param(id = 8) Phone phone,
      @RecentlyNonNull @SafeParcelable.Param(id = 9) Sms sms,
      @RecentlyNonNull @SafeParcelable.Param(id = 10) WiFi wifi,
      @RecentlyNonNull @SafeParcelable.Param(id = 11) UrlBookmark urlBookmark,
      @RecentlyNonNull @SafeParcelable.Param(id = 12) GeoPoint geoPoint,
      @RecentlyNonNull @SafeParcelable.Param(id = 13) CalendarEvent calendarEvent,
      @RecentlyNonNull @SafeParcelable.Param(id = 14) ContactInfo contactInfo,
      @RecentlyNonNull @SafeParcelable.Param(id = 15) DriverLicense driverLicense,
      @RecentlyNonNull @SafeParcelable.Param(id = 16) byte[] rawBytes,
      @SafeParcelable.Param(id = 17) boolean isValid) {
    // The assignment order differs from the parameter order, which has no effect because each
    // assignment is independent. References, including cornerPoints and rawBytes, are kept without
    // copying.
    this.format = format;
    this.rawValue = rawValue;
    this.rawBytes = rawBytes;
    this.displayValue = displayValue;
    this.valueFormat = valueFormat;
    this.cornerPoints = cornerPoints;
    this.isValid = isValid;
    this.email = email;
    this.phone = phone;
    this.sms = sms;
    this.wifi = wifi;
    this.urlBookmark = urlBookmark;
    this.geoPoint = geoPoint;
    this.calendarEvent = calendarEvent;
    this.contactInfo = contactInfo;
    this.driverLicense = driverLicense;
  }

  /** Returns the box enclosing all corner points. */
  @RecentlyNonNull
  public Rect getBoundingBox() {
    // Min trackers start at Integer.MAX_VALUE and max trackers at Integer.MIN_VALUE, so the first
    // point always replaces all four. With an empty array the loop never runs, and the result is
    // Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE), whose right is less than its left.
    int leftX = Integer.MAX_VALUE;
    int topY = Integer.MAX_VALUE;
    int rightX = Integer.MIN_VALUE;
    int bottomY = Integer.MIN_VALUE;

    // Widens the box point by point. For corners (10,20), (50,15), (55,60) and (12,65), left ends
    // at 10, top at 15, right at 55 and bottom at 65. A null cornerPoints, or a null element,
    // throws a NullPointerException here.
    for (int index = 0; index < cornerPoints.length; index++) {
      Point point = cornerPoints[index];
      leftX = Math.min(leftX, point.x);
      rightX = Math.max(rightX, point.x);
      topY = Math.min(topY, point.y);
      bottomY = Math.max(bottomY, point.y);
    }

    // Rect takes left, top, right, bottom, so the example gives Rect(10, 15, 55, 65). A single
    // point gives a rectangle of zero width and height.
    return new Rect(leftX, topY, rightX, bottomY);
  }

  /**
   * Each nested detail object is written with writeParcelable, and any that is null is skipped
   * because of the false argument. flags is passed to every nested write.
   */
  @Override
  public void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
    // The value from beginObjectHeader is passed to the closing finishObjectHeader call at the end.
    // New field writes belong between the two and must use the id from the field's annotation.
    int start = SafeParcelWriter.beginObjectHeader(dest);
    // format and valueFormat are primitives, so they are always present in the parcel, even when
    // 0.
    SafeParcelWriter.writeInt(dest, 2, format);
    SafeParcelWriter.writeString(dest, 3, rawValue, false);
    SafeParcelWriter.writeString(dest, 4, displayValue, false);
    SafeParcelWriter.writeInt(dest, 5, valueFormat);
    // Points are written as a typed array, each element through Point's own Parcelable support. A
    // null array is skipped.
    SafeParcelWriter.writeTypedArray(dest, 6, cornerPoints, flags, false);
    SafeParcelWriter.writeParcelable(dest, 7, email, flags, false);
    SafeParcelWriter.writeParcelable(dest, 8, phone, flags, false);
    SafeParcelWriter.writeParcelable(dest, 9, sms, flags, false);
    SafeParcelWriter.writeParcelable(dest, 10, wifi, flags, false);
    SafeParcelWriter.writeParcelable(dest, 11, urlBookmark, flags, false);
    SafeParcelWriter.writeParcelable(dest, 12, geoPoint, flags, false);
    SafeParcelWriter.writeParcelable(dest, 13, calendarEvent, flags, false);
    SafeParcelWriter.writeParcelable(dest, 14, contactInfo, flags, false);
    SafeParcelWriter.writeParcelable(dest, 15, driverLicense, flags, false);
    // rawBytes goes under id 16 here, after the nested objects, in line with its annotation rather
    // than its declaration position.
    SafeParcelWriter.writeByteArray(dest, 16, rawBytes, false);
    SafeParcelWriter.writeBoolean(dest, 17, isValid);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }

  /**
   * The required static CREATOR, placed after the other members. Its class is the one named in the
   * annotation on Barcode.
   */
  @RecentlyNonNull
  public static final Parcelable.Creator<Barcode> CREATOR = new BarcodeCreator();
}
