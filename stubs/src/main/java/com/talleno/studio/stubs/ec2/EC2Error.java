/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here: an error answer of the
 * stand-in, sent as HTTP 400 in EC2's error form with an EC2 error code such as
 * InvalidInstanceID.NotFound.
 */
package com.talleno.studio.stubs.ec2;

final class EC2Error extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    EC2Error(String code, String message) {
        super(message);
        this.code = code;
    }

    String getCode() {
        return code;
    }
}
