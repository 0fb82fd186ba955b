/*
 * Maps the API's status code strings to named constants. Each constant stores its code and exposes
 * it through getId, so from() can turn a received string back into a constant via EnumUtils. Codes
 * under "EZ-002" carry a suffix naming the specific parameter problem.
 */
package jp.co.prinera.fooop.connect.base.http;

import jp.co.prinera.fooop.connect.common.util.EnumUtils;

public enum ResponseCode implements EnumUtils.Identifiable<String> {
    Success("SZ-001"),
    SuccessButSameRequest("SZ-002"),
    SystemError("EZ-001"),
    ParameterError("EZ-002"),
    NeedParameterError("EZ-002-01"),
    LengthError("EZ-002-02"),
    FormatError("EZ-002-03"),
    ReferenceError("EZ-002-04"),
    InvalidImageError("EZ-002-05"),
    NoCodeError("EZ-002-06"),
    ImageProcessError("EZ-003"),
    ExpiredSessionError("EZ-004"),
    ExpiredOnetimeKeyError("EZ-005"),
    AuthError("EZ-006"),
    GenerateSessionKeyError("EZ-008"),
    GenerateOnetimeKeyError("EZ-009"),
    DuplicateError("EZ-010"),
    AlreadyWithdrawError("EZ-011"),
    NoPointPrivilegeError("EZ-012"),
    NGWordError("EZ-013"),
    ExpiredTemporaryPassword("EZ-014"),
    FailedToWithdrawError("EZ-015"),
    FailedToCheckNonMemberError("EZ-016"),
    NotExistOpenedContentsError("EZ-018"),
    SessionKeyAuthError("EZ-019"),
    ScanQrCodeIsUsed("EZ-021"),
    ScanQrCodeExpire("EZ-022"),
    ScanQrCodeNotDefineMallActivity("EZ-023"),
    ScanQrCodeNotDefineShopActivity("EZ-024"),
    ;
    
    private String mCode;
    
    private ResponseCode(String code) {
        mCode = code;
    }
    
    /**
     * The lookup goes through EnumUtils, with getId as the key; what happens for an unknown or
     * null code is decided there.
     */
    public static ResponseCode from(String code) {
        return EnumUtils.findValueById(ResponseCode.class, code);
    }

    @Override
    public String getId() {
        return mCode;
    }
    
    /**
     * This is an overload, not an override of Object.equals. It compares the stored code exactly,
     * so NeedParameterError.equals("EZ-002") is false, and a null argument gives false.
     */
    public boolean equals(String code) {
        return mCode.equals(code);
    }
}
