/*
 * Stand-in server (stubs/server): complaints and customers (issue 10).
 */
package stubserver;

class ComplaintCustomerApi {

    static void register(StubServer s) {
    }
}
