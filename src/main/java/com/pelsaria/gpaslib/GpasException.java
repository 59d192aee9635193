package com.pelsaria.gpaslib;

/**
 * GpasException Describe definition of the Exception.
 * 
 */
public class GpasException extends Exception {

  /**
   * serialVersionUid.
   */
  protected static final long serialVersionUID = -4694244380067089436L;
  // Field
  /**
   * Id of GpasException.
   */
  private int id;
  /**
   * Type of GpasException.
   */
  private int type;

  /**
   * Unknown error occurred.
   */
  public static final int ID_UNKNOWN_ERROR = 1;
  /**
   * Illegal state error occurred.
   */
  public static final int ID_ILLEGAL_STATE_ERROR = 2;
  /**
   * IO error occurred.
   */
  public static final int ID_IO_ERROR = 3;
  /**
   * Security error occurred.
   */
  public static final int ID_SECURITY_ERROR = 4;
  /**
   * Error occurred during getting Factory instance.
   */
  public static final int ID_GET_FACTORY_ERROR = 5;
  /**
   * Error occurred during getting Payment Service Manager instance.
   */
  public static final int ID_GET_PAYMENT_SERVICE_MANAGER_ERROR = 10;
  /**
   * Error occurred during getting Contactless Service instance.
   */
  public static final int ID_GET_CONTACTLESS_SERVICE_ERROR = 9;
  
  // Type
  /**
   * Error in the library program of GPAS.
   */
  public static final int TYPE_INTERNAL_ERROR = 1;
  /**
   * GPAS LIB is shutdown.
   */
  public static final int TYPE_GPAS_LIB_SHUTDOWN = 2;
  /**
   * GPAS not supported in the OS.
   */
  public static final int TYPE_GPAS_LIBRARY_UNSUPPORTED = 3;
  /**
   * The Secure Element on terminal is absent.
   */
  public static final int TYPE_SE_ABSENT = 4;
  /**
   * The Secure Element on terminal is UnSupported.
   */
  public static final int TYPE_SE_UNSUPPORTED = 5;
  /**
   * The Secure Element on terminal is locked.
   */
  public static final int TYPE_SE_LOCKED = 6;
  /**
   * The IssuerSd's Aid of Secure Element on terminal is unmatched.
   */
  public static final int TYPE_SE_ISSUER_UNMATCHED = 7;
  /**
   * The Secure Element on terminal is in uninitialized state.
   */
  public static final int TYPE_SE_UNINITIALIZED = 8;
  /**
   * The Secure Element on terminal access failed.
   */
  public static final int TYPE_SE_ACCESS_FAILED = 9;
  /**
   * Getting failed.
   */
  public static final int TYPE_GET_FAILED = 10;
  /**
   * When timeout occurs at calling getFactory method, this error will callback
   * to GpasEventListener#
   * errorOccurred(GpasException) method.
   */
  public static final int TYPE_GPAS_LIB_INIT_TIMEOUT_OCCURRED = 11;
  /**
   * Timeout occurred while accessing the GPCARD.
   */
  public static final int TYPE_GP_CARD_ACCESS_TIMEOUT_OCCURRED = 12;
  /**
   * Timeout occurred while initializing the TSM client.
   */
  public static final int TYPE_TSM_CLIENT_INIT_TIMEOUT_OCCURRED = 13;
  /**
   * The specified parameter is invalid format on acquired GpasConfig parameter.
   */
  public static final int TYPE_INVALID_FORMAT = 14;
  /**
   * The specified parameter is invalid code on acquired GpasConfig parameter.
   */
  public static final int TYPE_INVALID_CODE = 15;
  /**
   * The specified gpasEnvironmentIdentificationCode value is invalid.
   */
  public static final int TYPE_GPAS_IDENTIFICATION_CODE_UNSUPPORTED = 16;
  /**
   * The specified terminalProviderIdentificationCode value is invalid.
   */
  public static final int TYPE_TERMINAL_PROVIDER_IDENTIFICATION_CODE_UNSUPPORTED = 17;
  /**
   * The specified environmentSpecificParameter invalid.
   */
  public static final int TYPE_ENVIRONMENT_SPECIFIC_PARAMETER_UNSUPPORTED = 18;
  /**
   * Error occurred during getting Apdu Manager instance.
   */
  public static final int ID_GET_APDU_MANAGER_ERROR = 11;
  /**
   * Error occurred during exclusive active to Payment Service.
   */
  public static final int ID_EXCLUSIVE_ACTIVATE_PAYMENT_SERVICE_ERROR = 12;
  /**
   * Error occurred when environmentSpecificParameter type mismatch.
   */
  public static final int ID_ENVIRONMENT_SPECIFIED_PARAMETER_ERROR = 14;
  
  /**
   * When Application Not Found occurred.
   */
  public static final int TYPE_APPLICATION_NOT_FOUND = 20;

  // Type
  public static final int TYPE_READER_NOT_FOUND = 35;
  /**
   * TYPE_* and ID_* are separate code spaces read through getType and getID. A TYPE value may
   * equal an ID value, such as 11, without meaning the same thing.
   */
  public static final int TYPE_APPLICATION_TEMPLATE_TAG_NOT_FOUND = 36;
  public static final int TYPE_AID_TAG_NOT_FOUND = 37;
  public static final int TYPE_APPLICATION_LIFECYCLE_STATE_TAG_NOT_FOUND = 38;
  public static final int TYPE_CONTACTLESS_ACCESS_STATUS_TAG_NOT_FOUND = 39;
  public static final int TYPE_APPLICATION_TYPE_TAG_NOT_FOUND = 40;
  public static final int TYPE_FUNCTION_NOT_SUPPORTED = 41;
  /**
   * Used when SEService creation throws SecurityException, paired with ID_GET_FACTORY_ERROR.
   */
  public static final int TYPE_USES_PERMISSION_NOT_DEFINED = 42;

  /**
   * TYPE_TLV_* values 30 to 34 below belong with this ID.
   */
  public static final int ID_PARSE_TLV_ERROR = 15;
  public static final int TYPE_TLV_READ_TAG_FAILED = 30;
  public static final int TYPE_TLV_READ_LENGTH_FAILED = 31;
  public static final int TYPE_TLV_READ_VALUE_FAILED = 32;
  public static final int TYPE_TLV_ILLEGAL_DATA = 33;
  public static final int TYPE_TLV_UNSUPPORTED_DATA = 34;
  public static final int ID_OPEN_CHANNEL_ERROR = 16;
  public static final int TYPE_CHANNEL_NOT_OPENED = 24;
  /**
   * Gpas.getReader pairs this ID with TYPE_READER_NOT_FOUND and TYPE_SE_ABSENT.
   */
  public static final int ID_GET_GPAS_SESSION_ERROR = 7;
  public static final int TYPE_SESSION_NOT_OPENED = 22;
  
  /**
   * When contactless service not found.
   */
  public static final int TYPE_SERVICE_NOT_FOUND = 19;

  public static final int TYPE_OPEN_SESSION_FAILED = 21;
  public static final int TYPE_OPEN_CHANNEL_FAILED = 23;
  public static final int TYPE_ILLEGAL_SERVICE_TYPE_ERROR = 25;

  /**
   * GpasException constructor.
   * 
   * @param id GpasException.ID_XXXX
   * @param type GpasException.TYPE_XXXX
   */
  public GpasException(int id, int type) {
    // No message is set, so getMessage returns null and toString prints "message=null".
    this.id = id;
    this.type = type;
  }

  /**
   * GpasException constructor.
   * 
   * @param id GpasException.ID_XXXX
   * @param type GpasException.TYPE_XXXX
   * @param message the message of this exception.
   */
  public GpasException(int id, int type, String message) {
    super(message);
    this.id = id;
    this.type = type;
  }

  /**
   * GpasException constructor.
   * 
   * @param id GpasException.ID_XXXX
   * @param type GpasException.TYPE_XXXX
   * @param throwable the cause.
   */
  public GpasException(int id, int type, Throwable throwable) {
    // Exception(Throwable) takes the cause's toString as the message when the cause is non-null.
    super(throwable);
    this.id = id;
    this.type = type;
  }

  /**
   * getID.
   * 
   * @return the exception type ID of this instance.
   */
  public int getID() {
    return id;
  }

  /**
   * getType
   * 
   * @return the exception type of this instance.
   */
  public int getType() {
    return type;
  }

  /**
   * toString
   * 
   * @return the string of this instance.
   */
  @Override
  public String toString() {
    StringBuffer logString = new StringBuffer();

    logString.append("GpasException{");
    logString.append("id=" + String.valueOf(id) + ",");
    logString.append("type=" + String.valueOf(type) + ",");
    // May print null; see the two-argument constructor.
    logString.append("message=" + this.getMessage());
    logString.append("}");

    return logString.toString();
  }
}
