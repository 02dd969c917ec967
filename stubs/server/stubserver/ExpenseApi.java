/*
 * Stand-in server (stubs/server): expenses (issue 9).
 */
package stubserver;

class ExpenseApi {

    static void register(StubServer s) {
    }
}
