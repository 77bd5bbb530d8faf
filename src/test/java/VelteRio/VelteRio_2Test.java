/*
 * Runs VelteRio_2 against modem folders that the tests lay out under the directory named by the
 * GSM_MODEMS environment variable, one folder per port name with baudrate, sn and inbox files.
 * Each test builds its ports with modem, calls VelteRio_2, then checks the returned values and the
 * files left behind, such as outbox lines from a send. Before every test, emptyModems removes all
 * folders, so none from an earlier test can answer.
 */
package VelteRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of VelteRio_2 against stand-in modems: folders under GSM_MODEMS that the driver
 * stand-in, stubs/GSMMultiPortForJ.c, answers from.
 */
public class VelteRio_2Test {
	/**
	 * Read once when the class loads; if GSM_MODEMS is unset, Paths.get receives null and throws,
	 * so no test can run.
	 */
	private static final Path MODEMS = Paths.get(System.getenv("GSM_MODEMS"));

	@Before
	public void emptyModems() throws IOException {
		// Creates the root on first use, since Files.walk throws when its start path does not
		// exist.
		Files.createDirectories(MODEMS);
		try (Stream<Path> files = Files.walk(MODEMS)) {
			// Reverse order lists children before their parents, so each folder is already empty
			// when File.delete reaches it; the root itself is kept.
			files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(MODEMS)).forEach(f -> f.toFile().delete());
		}
	}

	/** Lays out a modem answering at 9600 with the serial number "SN" + port, and a VelteRio_2 set to it. */
	private static VelteRio_2 modem(String port, String... inbox) throws IOException {
		Path dir = Files.createDirectories(MODEMS.resolve(port));
		Files.writeString(dir.resolve("baudrate"), "9600\n");
		Files.writeString(dir.resolve("sn"), "SN" + port + "\n");
		// Each inbox argument becomes one line; with none, the file exists but is empty.
		Files.write(dir.resolve("inbox"), Arrays.asList(inbox));
		VelteRio_2 gsm = new VelteRio_2();
		gsm.setDevice(port);
		return gsm;
	}

	private static List<String> lines(String port, String file) throws IOException {
		return Files.readAllLines(MODEMS.resolve(port).resolve(file));
	}

	@Test
	public void findsThePortsThatAnswer() throws IOException {
		modem("COM3");
		modem("COM10");
		// COM7 has a folder but no files, so only two ports are expected, with COM10 before COM3
		// as in string order.
		Files.writeString(MODEMS.resolve("COM10").resolve("baudrate"), "115200");
		Files.createDirectories(MODEMS.resolve("COM7"));
		Vector ports = new VelteRio_2().VelteRioPortInfos();
		assertEquals(2, ports.size());
		assertEquals("COM10", ((COMInfo) ports.get(0)).getDevice());
		assertEquals("115200", ((COMInfo) ports.get(0)).getBaudrate());
		assertEquals("COM3", ((COMInfo) ports.get(1)).getDevice());
		assertEquals("9600", ((COMInfo) ports.get(1)).getBaudrate());
	}

	@Test
	public void initChecksPortSpeedAndSerialNumber() throws IOException {
		// Each failing case starts from a fresh modem: an unknown port, a speed the folder does
		// not list, then a serial number other than the sn file's.
		VelteRio_2 gsm = modem("COM4");
		gsm.setDevice("COM9");
		assertFalse(gsm.VelteRioInit());
		assertEquals("no such port: COM9", gsm.VelteRioGetErrorMsg());
		gsm = modem("COM4");
		gsm.setBaudrate("4800");
		assertFalse(gsm.VelteRioInit());
		assertEquals("no answer at 4800 baud on COM4", gsm.VelteRioGetErrorMsg());
		gsm = modem("COM4");
		gsm.setSn("SN0");
		assertFalse(gsm.VelteRioInit());
		assertEquals("serial number does not match on COM4", gsm.VelteRioGetErrorMsg());
		assertFalse(gsm.VelteRioIsConn());
		// Setting the matching serial number on the same object lets init succeed.
		gsm.setSn("SNCOM4");
		assertTrue(gsm.VelteRioInit());
		assertTrue(gsm.VelteRioIsConn());
		gsm.VelteRioRelease();
		assertFalse(gsm.VelteRioIsConn());
	}

	@Test
	public void readsTheSerialNumber() throws IOException {
		VelteRio_2 gsm = modem("COM4");
		assertEquals("SNCOM4", gsm.VelteRioGetSnInfo());
		gsm.setBaudrate("4800");
		// The serial number is read without init, but only at a speed the folder answers;
		// otherwise null.
		assertNull(gsm.VelteRioGetSnInfo());
	}

	@Test
	public void sendsToTheOutbox() throws IOException {
		VelteRio_2 gsm = modem("COM5");
		assertTrue(gsm.VelteRioInit());
		assertTrue(gsm.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_US, "hello", "10086", false));
		assertTrue(gsm.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_GB2312, "你好", "10010", false));
		assertFalse(gsm.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_US, "hello", " ", false));
		// Each outbox line is number|code|text, here 0 for the US encoding and 8 for GB2312; the
		// blank-number send added none.
		assertEquals(Arrays.asList("10086|0|hello", "10010|8|你好"), lines("COM5", "outbox"));
		gsm.VelteRioRelease();
	}

	@Test
	public void readsAllMessagesOnTheSim() throws IOException {
		// The first text contains a pipe; the read drops it and joins the pieces, giving hithere.
		VelteRio_2 gsm = modem("COM6", "0|26/12/17 09:30|10086|hi|there", "1|26/12/17 09:31|10010|你好");
		assertTrue(gsm.VelteRioInit());
		Vector messages = gsm.VelteRioSMSReadAll(GSMMultiPort.ReadSMS_ALL_READ_ONLY);
		assertEquals(2, messages.size());
		GSMMessage ascii = (GSMMessage) messages.get(0);
		assertEquals(0, ascii.getType());
		assertEquals("SM", ascii.getStoreName());
		assertEquals("26/12/17 09:30", ascii.getSendTime());
		assertEquals("10086", ascii.getNumber());
		assertEquals(GSMMultiPort.ENCodeing_US, ascii.getEncoding());
		assertEquals("hithere", ascii.getContent());
		GSMMessage chinese = (GSMMessage) messages.get(1);
		assertEquals(1, chinese.getType());
		assertEquals(GSMMultiPort.ENCodeing_GB2312, chinese.getEncoding());
		assertEquals("你好", chinese.getContent());
		assertEquals(2, lines("COM6", "inbox").size());

		// The delete mode still returns both messages, then empties the inbox, so the next read
		// finds none.
		assertEquals(2, gsm.VelteRioSMSReadAll(GSMMultiPort.ReadSMS_ALL_DELETE).size());
		assertTrue(lines("COM6", "inbox").isEmpty());
		assertTrue(gsm.VelteRioSMSReadAll(GSMMultiPort.ReadSMS_ALL_READ_ONLY).isEmpty());
		gsm.VelteRioRelease();
	}

	@Test
	public void sendAndReadNeedAnOpenPort() throws IOException {
		VelteRio_2 gsm = modem("COM7", "0|t|10086|hello");
		// Without init, send fails naming the port, and a delete read returns nothing, removes
		// nothing and creates no outbox.
		assertFalse(gsm.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_US, "hello", "10086", false));
		assertEquals("port not open: COM7", gsm.VelteRioGetErrorMsg());
		assertTrue(gsm.VelteRioSMSReadAll(GSMMultiPort.ReadSMS_ALL_DELETE).isEmpty());
		assertEquals(1, lines("COM7", "inbox").size());
		assertFalse(Files.exists(MODEMS.resolve("COM7").resolve("outbox")));
	}

	@Test
	public void keepsTwoPortsOpenAtOnce() throws IOException {
		VelteRio_2 first = modem("COM8");
		VelteRio_2 second = modem("COM9");
		assertTrue(first.VelteRioInit());
		assertTrue(second.VelteRioInit());
		assertTrue(first.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_US, "one", "1", false));
		// Releasing the first port must not close the second; each send lands only in its own
		// outbox.
		first.VelteRioRelease();
		assertTrue(second.VelteRioIsConn());
		assertTrue(second.VelteRioSMSsend(null, GSMMultiPort.ENCodeing_US, "two", "2", false));
		assertEquals(Arrays.asList("1|0|one"), lines("COM8", "outbox"));
		assertEquals(Arrays.asList("2|0|two"), lines("COM9", "outbox"));
		second.VelteRioRelease();
	}

	@Test
	public void helpersFindAndLoadTheLibrary() {
		GSMMultiPort port = new GSMMultiPort();
		assertTrue(port.checkdll("libGSMMultiPortForJ.so"));
		assertFalse(port.checkdll("GSMMultiPort.dll"));
		String library = System.getProperty("java.library.path") + File.separator + "libGSMMultiPortForJ.so";
		File copy = new File(System.getProperty("user.dir"), "copy-libGSMMultiPortForJ.so");
		// Deleting any old copy first keeps a leftover file from passing the length check below.
		copy.delete();
		port.copy2Userdir(library, copy.getName(), "driver");
		assertEquals(new File(library).length(), copy.length());
	}
}
