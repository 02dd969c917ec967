/*
 * Stand-in server (stubs/server): users, allotments and targets (issue 7).
 */
package stubserver;

class UserTargetApi {

    static void register(StubServer s) {
    }
}
