/*
 * Stand-in server (stubs/server): dealer sign-up, OTP, forgot, change and reset password, own profile (issue 3).
 */
package stubserver;

class AccountApi {

    static void register(StubServer s) {
    }
}
