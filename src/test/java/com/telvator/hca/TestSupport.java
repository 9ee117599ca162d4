/*
 * Shared helpers that the test classes call statically. Static fields keep one HcaBackend and one
 * mosquitto process for the whole JVM, so later callers reuse them. The broker's output goes to a
 * log file, which tests count matches in to see broker events. signIn stores an account the way a
 * login does, and waitFor polls a condition while running the Robolectric main looper. The methods
 * that touch the static fields are synchronized, so concurrent callers start each server only
 * once.
 */
package com.telvator.hca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvator.hca.bean.Account;
import com.telvator.hca.dao.AccountDao;
import com.telvator.hca.manager.AccountManager;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

import backend.HcaBackend;

/**
 * Starts the back-end stand-in and the broker once per test JVM, and waits for the app's work.
 */
public final class TestSupport {
	/**
	 * Null until the first startBackend and never reset, so the backend runs for the rest of the
	 * JVM.
	 */
	private static HcaBackend backend;
	/**
	 * Null before startBroker and again after stopBroker, which lets a test stop the broker and
	 * start it again.
	 */
	private static Process broker;

	public static synchronized void startBackend() throws Exception {
		if (backend == null) {
			// The port comes from the system property backend.port and defaults to 18090.
			backend = new HcaBackend(Integer.getInteger("backend.port", 18090), null);
			backend.start();
		}
	}

	/** Debian's mosquitto on a loopback port, stopped when the JVM ends. */
	public static synchronized void startBroker() throws Exception {
		if (broker == null) {
			int port = Integer.getInteger("broker.port", 18830);
			broker = new ProcessBuilder("/usr/sbin/mosquitto", "-v", "-p", String.valueOf(port)).redirectErrorStream(true)
					.redirectOutput(new File("target/mosquitto.log")).start();
			// The shutdown hook ends the process if the JVM exits without stopBroker.
			Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
			// Tries a TCP connect every 100 ms, up to 100 times, about ten seconds in all. The
			// first connection that succeeds proves the broker is listening, and
			// try-with-resources closes that socket at once.
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					return;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			// On a timeout the broker field is already set, so a later call does not try the start
			// again.
			fail("mosquitto did not start");
		}
	}

	public static synchronized void stopBroker() throws Exception {
		// There is no null check, so stopBroker needs a startBroker before it. waitFor blocks
		// until the process has exited, so a restart right after it does not race the old process.
		broker.destroy();
		broker.waitFor();
		broker = null;
	}

	/** How often the broker's log holds the text so far. */
	public static int brokerLogCount(String text) throws Exception {
		String log = new String(Files.readAllBytes(Paths.get("target/mosquitto.log")), StandardCharsets.UTF_8);
		// Pattern.quote makes the text match literally rather than as a regex. The limit -1 keeps
		// trailing empty pieces, so the count stays right when the text ends the log. For example,
		// splitting "aXbX" on X gives a, b and an empty piece: three pieces, so a count of 2.
		return log.split(Pattern.quote(text), -1).length - 1;
	}

	/** Waits until the broker has logged the text the given number of times. */
	public static void awaitBrokerLog(String text, int count) throws Exception {
		// The whole log file is read again on every poll.
		waitFor(() -> brokerLogCount(text) >= count);
	}

	/** Stores the account as a login does and makes it current. */
	public static Account signIn(String userName, String password) {
		// The user name doubles as the display name, and the mobile number is fixed. The row is
		// added only when absent, so a second signIn with the same name keeps the first stored
		// row, while the current account is always the new object.
		Account account = new Account(userName, password, userName, "13800000000", 0);
		AccountDao dao = new AccountDao(RuntimeEnvironment.getApplication());
		if (!dao.exist(userName)) {
			dao.add(account);
		}
		AccountManager.getInstance().setCurrentAccount(account);
		return account;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep give about ten seconds, plus the time spent idling. Idling
		// before each check runs the main-thread posts that the condition may depend on.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
