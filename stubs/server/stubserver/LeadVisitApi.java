/*
 * Stand-in server (stubs/server): leads and visits (issue 5).
 */
package stubserver;

class LeadVisitApi {

    static void register(StubServer s) {
    }
}
