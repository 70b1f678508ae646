// Stand-in for the Facebook SDK (served only as an AAR): the result of a successful login.
package com.facebook.login;

/**
 * This result is empty here, unlike the SDK's, which holds the token and the granted permissions.
 */
public class LoginResult {
}
