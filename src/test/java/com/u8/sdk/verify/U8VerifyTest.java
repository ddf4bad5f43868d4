/*
 * Calls U8Verify's server requests directly once the app has started, and checks each answer
 * against the servers. refuseEverySign restarts the servers with a different key, so that signed
 * requests fail and the failure results can be checked.
 */
package com.u8.sdk.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import proj.unions.Host;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class U8VerifyTest {
	/**
	 * This is the pay request in org.json's lenient form, with unquoted keys and single-quoted
	 * strings.
	 */
	private static final String PAY = "{productId:'5',productName:'gems',productDesc:'gems',price:6,ratio:10,buyNum:1,"
			+ "coinNum:60,currencyType:'RMB',serverId:'7',serverName:'S7',roleId:'9001',roleName:'hero',roleLevel:12,"
			+ "vip:'2',payNotifyUrl:'',orderID:'o1',extension:'e1',cpExtension:'c1'}";
	private StandInServers servers;

	@Before
	public void start() throws Exception {
		servers = Host.servers(Host.BUNDLED);
		Host.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/**
	 * Assigns the new servers to the field, so that After stops the running instance and not the
	 * old one.
	 */
	private void refuseEverySign() throws Exception {
		servers.stop();
		servers = new StandInServers(Host.BUNDLED, Host.BUNDLED, "game", "another key");
		servers.start();
	}

	@Test
	public void sendDeviceInfoReturnsTheServersAnswer() {
		assertEquals("{\"code\":0}", U8Verify.sendDeviceInfo());
	}

	@Test
	public void authGivesTheAccountsTokenOrAFailedOne() throws Exception {
		UToken token = U8Verify.auth("guest_1");
		assertTrue(token.isSuc());
		assertEquals("guest_1", token.getSdkUserID());
		// The token is the MD5 of the user id, "#" and the app key.
		assertEquals(EncryptUtils.md5("guest_1#" + U8SDK.getInstance().getAppKey()), token.getToken());
		refuseEverySign();
		assertFalse(U8Verify.auth("guest_1").isSuc());
	}

	@Test
	public void payBeginTakesTheServersPaymentOrNothing() throws Exception {
		U8SDK.getInstance().setUToken(U8Verify.auth("guest_1"));
		PayParams params = U8Verify.payBegin(PAY);
		// The order id and notify URL come from the server's answer, while the extension and
		// product are kept from the request.
		assertTrue(params.getOrderID().matches("P\\d+"));
		assertEquals("http://127.0.0.1:18090/pay/notify", params.getPayNotifyUrl());
		assertEquals("c1", params.getExtension());
		assertEquals("5", params.getProductId());
		refuseEverySign();
		// A refused sign gives null, not params marked as failed.
		assertNull(U8Verify.payBegin(PAY));
	}
}
