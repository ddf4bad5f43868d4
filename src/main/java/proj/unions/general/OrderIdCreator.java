package proj.unions.general;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Order ids made of the order's values, the time and a sequence number, so no two calls give the
 * same id.
 */
public class OrderIdCreator {
	private static final AtomicInteger mSequence = new AtomicInteger();

	public static String createOrderId(int serverId, int clientId, long playerId, int buyModel, int goodId, int count) {
		return serverId + "_" + clientId + "_" + playerId + "_" + buyModel + "_" + goodId + "_" + count + "_"
				+ System.currentTimeMillis() + "_" + mSequence.incrementAndGet();
	}
}
