/* Stand-in backend: Lib.Echo answers a call with what it was sent (the library's HTTP helpers post
 * forms and multipart bodies that no app call takes). Called as ...ashx?action=Lib.Echo&req= */
package backend;

import java.util.Collections;

class Echo {

	static void register(Backend b) {
		b.on("Lib.Echo", req -> Backend.ok(Collections.singletonMap("Body", req.body)));
	}
}
