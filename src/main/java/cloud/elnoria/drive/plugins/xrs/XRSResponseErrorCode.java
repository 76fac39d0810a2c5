/*
 * Lists the numeric error codes that a response can carry in its err field, with each constant
 * holding its own code. The codes run from 0 to 65 with no gaps and are declared in that order, so
 * each constant's code equals its ordinal, which lets fromInt index values() directly. The
 * SerializedName annotations make Gson read and write each constant as its code in string form,
 * not as its name.
 */
package cloud.elnoria.drive.plugins.xrs;

import com.google.gson.annotations.SerializedName;

public enum XRSResponseErrorCode {
    /**
     * Unknown is the fallback that XRSResponse.getErrorCode uses when a response has no err field.
     */
    @SerializedName("0")
    Unknown(0),
    
    @SerializedName("1")
    Other(1),
    
    @SerializedName("2")
    MissingParameter(2),
    
    @SerializedName("3")
    NotLoggedIn(3),
    
    @SerializedName("4")
    TruckNotFound(4),
    
    @SerializedName("5")
    NoLinkedTruck(5),
    
    @SerializedName("6")
    NoPreTripInspection(6),
    
    @SerializedName("7")
    NoGpsData(7),
    
    @SerializedName("8")
    NotInHOS(8),
    
    @SerializedName("9")
    AlreadyLoggedIn(9),
    
    @SerializedName("10")
    Busy(10),
    
    @SerializedName("11")
    NotSupported(11),
    
    @SerializedName("12")
    NoPostTripInspection(12),
    
    @SerializedName("13")
    LoginFailed(13),
    
    @SerializedName("14")
    LogoutFailed(14),
    
    @SerializedName("15")
    InvalidParameter(15),
    
    @SerializedName("16")
    NotLoggedOut(16),
    
    @SerializedName("17")
    InspectionCancelled(17),
    
    @SerializedName("18")
    UserCancelled(18),
    
    @SerializedName("19")
    UnsentEvents(19),
    
    @SerializedName("20")
    ConfigError(20),
    
    /**
     * XRSResponse.parse also sets NotConnected when the host's refusal message arrives in place of
     * a reply.
     */
    @SerializedName("21")
    NotConnected(21),
    
    @SerializedName("22")
    LoginInProgress(22),
    
    @SerializedName("23")
    NotLoggedButSessionExists(23),
    
    @SerializedName("24")
    DiscoveryTimeout(24),
    
    @SerializedName("25")
    InHOS(25),
    
    @SerializedName("26")
    InTimeClock(26),
    
    @SerializedName("27")
    InMotion(27),
    
    @SerializedName("28")
    PreTripUnableToConnect(28),
    
    @SerializedName("29")
    HOSDataNotReady(29),
    
    @SerializedName("30")
    DVIRNotEnable(30),
    
    @SerializedName("31")
    ShippingFailed(31),
    
    @SerializedName("32")
    MustBeOnDuty(32),
    
    @SerializedName("33")
    MustBeOffDuty(33),
    
    @SerializedName("34")
    IPCNotRegistered(34),
    
    @SerializedName("35")
    IPCAlreadyRegistered(35),
    
    @SerializedName("36")
    IPCEventConnected(36),
    
    @SerializedName("37")
    IPCEventNotSupported(37),
    
    @SerializedName("38")
    InSleeperBerth(38),
    
    @SerializedName("39")
    InDrive(39),
    
    @SerializedName("40")
    TrailerPostTripRequired(40),
    
    @SerializedName("41")
    AlreadyAssociated(41),
    
    @SerializedName("42")
    NoHookedTrailers(42),
    
    /**
     * Codes 43 to 49 have placeholder constants so that the code still equals the ordinal across
     * the jump to 50.
     */
    @SerializedName("43")
    Undefined43(43),
    
    @SerializedName("44")
    Undefined44(44),
    
    @SerializedName("45")
    Undefined45(45),
    
    @SerializedName("46")
    Undefined46(46),
    
    @SerializedName("47")
    Undefined47(47),
    
    @SerializedName("48")
    Undefined48(48),
    
    @SerializedName("49")
    Undefined49(49),
    
    @SerializedName("50")
    WrongVehicleType(50),
    
    @SerializedName("51")
    UnableToFindVehicle(51),
    
    @SerializedName("52")
    InputRequired(52),
    
    @SerializedName("53")
    NoLoginInProgress(53),
    
    @SerializedName("54")
    RestartRequired(54),
    
    @SerializedName("55")
    InvalidCommentLength(55),
    
    @SerializedName("56")
    TruckNotPoweredOn(56),
    
    @SerializedName("57")
    InPaperLogMode(57),
    
    @SerializedName("58")
    ChangeDriverFailed(58),
    
    @SerializedName("59")
    NoChangeDriverInProgress(59),
    
    @SerializedName("60")
    ChangeDutyStatusFailed(60),
    
    @SerializedName("61")
    NoChangeDutyStatusInProgress(61),
    
    @SerializedName("62")
    NoLogoutInProgress(62),
    
    @SerializedName("63")
    ObcNotAvailable(63),
    
    @SerializedName("64")
    UnitOfDistanceUnchanged(64),

    /**
     * New codes must be appended with the next number and a matching SerializedName; inserting or
     * skipping a number would make fromInt return the wrong constant.
     */
    @SerializedName("65")
    LanguageNotSupported(65);

    private final int _value;

    static public XRSResponseErrorCode fromInt(int i) {
        // Looks a constant up by ordinal, so fromInt(21) returns NotConnected; a negative argument
        // or one above 65 throws ArrayIndexOutOfBoundsException.
        return XRSResponseErrorCode.values()[i];
    }

    public int getValue() {
        return _value;
    }

    XRSResponseErrorCode(int code) {
        _value = code;
    }
}
