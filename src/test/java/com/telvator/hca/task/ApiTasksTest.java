package com.telvator.hca.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.activity.*;
import com.telvator.hca.api.ApiClient;
import com.telvator.hca.api.GetCustomerResult;
import com.telvator.hca.bean.*;
import com.telvator.hca.dao.*;
import com.telvator.hca.manager.*;

import java.util.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/** The managers keep the first test's database and preferences: give it both accounts. */
	@Before
	public void accounts() {
		TestSupport.signIn("demo", "demo123");
		TestSupport.signIn("test", "test123");
	}

	/** The current account as the app reloads it from the saved user name. */
	private static Account reloaded() {
		AccountManager.getInstance().setCurrentAccount(null);
		return AccountManager.getInstance().getCurrentAccount();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static LoginActivity login(String user, String password) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.lgoin_account, user);
		type(a, R.id.login_password, password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void loginStoresAccountAndOpensMain() throws Exception {
		LoginActivity a = login("demo", "demo123");
		TestSupport.waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Account account = new AccountDao(a).find("demo");
		assertEquals("demo123", account.getPassword());
		assertEquals("张伟", account.getName());
		assertEquals("demo", reloaded().getUserName());
	}

	@Test
	public void badCredentialsToastAndStay() throws Exception {
		assertEquals(4099, new ApiClient("demo", "bad").login().getResultCode());
		assertEquals(4098, new ApiClient("nobody", "x").login().getResultCode());
		for (String user : new String[] { "demo", "nobody" }) {
			ShadowToast.reset();
			LoginActivity a = login(user, "bad");
			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("帐号或密码错误或帐号已停用", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void syncAddsRenamesAndRemovesCustomers() throws Exception {
		TestSupport.signIn("demo", "demo123");
		CustomerManager cm = CustomerManager.getInstance();
		cm.initialize();
		cm.add(new Customer("demo", "旧名", "1001"));
		cm.add(new Customer("demo", "旧店", "9999"));
		Notice notice = new Notice("9999", "demo");
		notice.setContent("x");
		NoticeManager.getInstance().add(notice);
		Recent recent = new Recent(1, notice.getId(), "9999", "t", "x", 1, Notice.getKey("9999"), "demo");
		RecentManager.getInstance().add(recent);

		sync();

		Map<String, String> expected = Map.of("1001", "东方便利店", "1002", "西湖茶庄");
		Map<String, String> cached = new HashMap<>(), stored = new HashMap<>();
		cm.getCustomers().forEach(c -> cached.put(c.getNumber(), c.getName()));
		cm.initialize();
		cm.getCustomers().forEach(c -> stored.put(c.getNumber(), c.getName()));
		assertEquals(expected, cached);
		assertEquals(expected, stored);
		assertTrue(NoticeManager.getInstance().findAll("demo", "9999").isEmpty());
		assertFalse(RecentManager.getInstance().getRecents().contains(recent));
	}

	@Test
	public void refusedSyncKeepsCustomers() throws Exception {
		AccountManager.getInstance().setCurrentAccount(new Account("demo", "bad", "demo", "", 0));
		CustomerManager.getInstance().add(new Customer("demo", "留", "8888"));
		sync();
		assertTrue(CustomerManager.getInstance().contains("8888"));
	}

	private static void sync() throws Exception {
		SyncCustomersTask task = new SyncCustomersTask(RuntimeEnvironment.getApplication());
		task.execute();
		TestSupport.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	@Test
	public void getCustomerAnswersOnlyTheAccountsOwn() {
		GetCustomerResult r = new ApiClient("demo", "demo123").getCustomer("1002");
		assertEquals(0, r.getResultCode());
		assertEquals("西湖茶庄", r.getCustomer().getName());
		assertNotEquals(0, new ApiClient("demo", "demo123").getCustomer("2001").getResultCode());
	}

	@Test
	public void changePasswordStoresItAndNextLoginUsesIt() throws Exception {
		PasswordActivity a = Robolectric.setupActivity(PasswordActivity.class);
		type(a, R.id.et_old_password, "test123");
		type(a, R.id.et_new_password, "new456");
		type(a, R.id.et_repeat_password, "new456");
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new456", reloaded().getPassword());
		assertEquals(0, new ApiClient("test", "new456").login().getResultCode());
		assertEquals(4099, new ApiClient("test", "test123").login().getResultCode());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		PasswordActivity a = Robolectric.setupActivity(PasswordActivity.class);
		type(a, R.id.et_old_password, "bad");
		type(a, R.id.et_new_password, "x1");
		type(a, R.id.et_repeat_password, "x1");
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原密码错误或帐号已停用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
