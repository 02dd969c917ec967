/*
 * Stand-in server (stubs/server): attendance, holidays and leaves (issue 8).
 */
package stubserver;

class AttendanceApi {

    static void register(StubServer s) {
    }
}
