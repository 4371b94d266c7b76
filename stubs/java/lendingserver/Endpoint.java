// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

/**
 * One API path of the stand-in server. Register it with
 * {@code server.route("group/name", call -> ...)}. The handler runs while holding the store's lock,
 * so it may read and change the store freely. It returns a {@link Reply}; to stop early it may
 * also throw one ({@code throw Reply.fail(ret, msg).halt()}), as {@link Call#user()} does for
 * "not logged in". Any other exception becomes ret 999999.
 */
public interface Endpoint {
	Reply handle(Call call) throws Exception;
}
