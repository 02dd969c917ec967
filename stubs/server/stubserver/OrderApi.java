/*
 * Stand-in server (stubs/server): orders, billings and purchase orders (issue 6).
 */
package stubserver;

class OrderApi {

    static void register(StubServer s) {
    }
}
