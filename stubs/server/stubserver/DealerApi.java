/*
 * Stand-in server (stubs/server): dealers, their status, profile wizard and ID proofs (issue 4).
 */
package stubserver;

class DealerApi {

    static void register(StubServer s) {
    }
}
