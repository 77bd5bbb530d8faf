/*
 * Stand-in for the modem driver library GSMMultiPortForJ and for the modems it drives: no serial
 * port is opened. Each modem is a folder per port under the folder named by the environment
 * variable GSM_MODEMS (the current folder when it is unset), for example $GSM_MODEMS/COM3/, with
 *   baudrate  the speed the modem answers at;  sn  its serial number;
 *   inbox     the SMS on its SIM, one a line: status|time|number|text, the text in UTF-8;
 *   outbox    where each SMS sent is appended, one a line: number|encoding|text.
 * It implements the native methods of VelteRio.GSMMultiPort, keeping state for each port.
 */
#include <jni.h>
#include <dirent.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_PORTS 64
#define NAME_SIZE 64

/* Each port's state: whether it is open, and its last error. */
static struct port {
	char name[NAME_SIZE];
	int open;
	char error[128];
} ports[MAX_PORTS];

/* Copies a Java string into buf; empty when it is null. */
static void text_of(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = '\0';
	if (s == NULL)
		return;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* The state of the port named device, taken from the first free slot on first use. */
static struct port *port_of(JNIEnv *env, jstring device)
{
	char name[NAME_SIZE];
	text_of(env, device, name, sizeof name);
	for (int i = 0; i < MAX_PORTS; i++) {
		if (ports[i].name[0] == '\0')
			snprintf(ports[i].name, NAME_SIZE, "%s", name);
		if (strcmp(ports[i].name, name) == 0)
			return &ports[i];
	}
	return &ports[MAX_PORTS - 1];
}

/* The folder holding the modem folders. */
static const char *modems(void)
{
	const char *root = getenv("GSM_MODEMS");
	return root ? root : ".";
}

static void path_of(const char *device, const char *file, char *buf, size_t size)
{
	snprintf(buf, size, "%s/%s/%s", modems(), device, file);
}

/* Reads the first line of a modem's file, without its line end; 0 when there is no such file. */
static int read_line(const char *device, const char *file, char *buf, size_t size)
{
	char path[1024];
	path_of(device, file, path, sizeof path);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	if (fgets(buf, size, f) == NULL)
		buf[0] = '\0';
	fclose(f);
	buf[strcspn(buf, "\r\n")] = '\0';
	return 1;
}

/* Whether the port's modem exists and answers at baudrate; else the port's error says why. */
static int answers(struct port *p, const char *baudrate)
{
	char path[1024], speed[32];
	struct stat st;
	path_of(p->name, "", path, sizeof path);
	if (stat(path, &st) != 0 || !S_ISDIR(st.st_mode)) {
		snprintf(p->error, sizeof p->error, "no such port: %s", p->name);
		return 0;
	}
	if (!read_line(p->name, "baudrate", speed, sizeof speed) || strcmp(speed, baudrate) != 0) {
		snprintf(p->error, sizeof p->error, "no answer at %s baud on %s", baudrate, p->name);
		return 0;
	}
	return 1;
}

static int is_open(struct port *p)
{
	if (!p->open)
		snprintf(p->error, sizeof p->error, "port not open: %s", p->name);
	return p->open;
}

/* Converts len bytes with iconv into out; returns the length written, or -1. */
static long convert(const char *to, const char *from, const char *in, size_t len, char *out, size_t size)
{
	iconv_t cd = iconv_open(to, from);
	if (cd == (iconv_t)-1)
		return -1;
	char *inp = (char *)in, *outp = out;
	size_t left = size;
	size_t r = iconv(cd, &inp, &len, &outp, &left);
	iconv_close(cd);
	return r == (size_t)-1 ? -1 : (long)(size - left);
}

/* Writes n bytes as lowercase hex, as GSMCommon.bufToHex gives them. */
static void put_hex(FILE *f, const char *bytes, long n)
{
	for (long i = 0; i < n; i++)
		fprintf(f, "%02x", (unsigned char)bytes[i]);
}

static int compare_names(const void *a, const void *b)
{
	return strcmp(a, b);
}

JNIEXPORT jstring JNICALL Java_VelteRio_GSMMultiPort_VelteRioAutoTest(JNIEnv *env, jclass cls)
{
	/* A name and a speed for each port found. */
	char found[MAX_PORTS][2][NAME_SIZE];
	int count = 0;
	DIR *dir = opendir(modems());
	struct dirent *e;
	while (dir != NULL && count < MAX_PORTS && (e = readdir(dir)) != NULL) {
		if (e->d_name[0] != '.' && read_line(e->d_name, "baudrate", found[count][1], NAME_SIZE))
			snprintf(found[count++][0], NAME_SIZE, "%s", e->d_name);
	}
	if (dir != NULL)
		closedir(dir);
	qsort(found, count, sizeof found[0], compare_names);

	char *buf = NULL;
	size_t size = 0;
	FILE *out = open_memstream(&buf, &size);
	for (int i = 0; i < count; i++)
		fprintf(out, "%s|%s||", found[i][0], found[i][1]);
	fclose(out);
	jstring result = (*env)->NewStringUTF(env, buf);
	free(buf);
	return result;
}

JNIEXPORT jboolean JNICALL Java_VelteRio_GSMMultiPort_VelteRioInit(JNIEnv *env, jobject self,
		jstring device, jstring baudrate, jstring initstring, jstring charset, jboolean swHandshake, jstring sn)
{
	struct port *p = port_of(env, device);
	char speed[32], want[128], have[128];
	text_of(env, baudrate, speed, sizeof speed);
	text_of(env, sn, want, sizeof want);
	if (!answers(p, speed))
		return JNI_FALSE;
	if (want[0] != '\0' && (!read_line(p->name, "sn", have, sizeof have) || strcmp(want, have) != 0)) {
		snprintf(p->error, sizeof p->error, "serial number does not match on %s", p->name);
		return JNI_FALSE;
	}
	p->open = 1;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_VelteRio_GSMMultiPort_VelteRioGetSnInfo(JNIEnv *env, jobject self,
		jstring device, jstring baudrate)
{
	struct port *p = port_of(env, device);
	char speed[32], sn[128];
	text_of(env, baudrate, speed, sizeof speed);
	if (!answers(p, speed))
		return NULL;
	if (!read_line(p->name, "sn", sn, sizeof sn)) {
		snprintf(p->error, sizeof p->error, "no serial number on %s", p->name);
		return NULL;
	}
	return (*env)->NewStringUTF(env, sn);
}

JNIEXPORT jboolean JNICALL Java_VelteRio_GSMMultiPort_VelteRioSMSsend(JNIEnv *env, jobject self,
		jstring device, jstring serviceCenterAddress, jint encoding, jbyteArray smscontent,
		jstring phonenumber, jboolean requestStatusReport)
{
	struct port *p = port_of(env, device);
	char number[64], path[1024];
	if (!is_open(p))
		return JNI_FALSE;
	text_of(env, phonenumber, number, sizeof number);
	path_of(p->name, "outbox", path, sizeof path);
	FILE *f = fopen(path, "a");
	if (f == NULL) {
		snprintf(p->error, sizeof p->error, "cannot write the outbox of %s", p->name);
		return JNI_FALSE;
	}
	jsize len = (*env)->GetArrayLength(env, smscontent);
	jbyte *bytes = (*env)->GetByteArrayElements(env, smscontent, NULL);
	fprintf(f, "%s|%d|", number, (int)encoding);
	if (encoding == 8) {
		char *utf8 = malloc(len * 2 + 1);
		long n = convert("UTF-8", "GBK", (const char *)bytes, len, utf8, len * 2 + 1);
		fwrite(utf8, 1, n < 0 ? 0 : n, f);
		free(utf8);
	} else if (encoding == 4) {
		put_hex(f, (const char *)bytes, len);
	} else {
		fwrite(bytes, 1, len, f);
	}
	fputc('\n', f);
	fclose(f);
	(*env)->ReleaseByteArrayElements(env, smscontent, bytes, JNI_ABORT);
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_VelteRio_GSMMultiPort_VelteRioSMSReadAll(JNIEnv *env, jobject self,
		jstring device, jint selectOper)
{
	struct port *p = port_of(env, device);
	char path[1024], *line = NULL, *buf = NULL;
	size_t linesize = 0, size = 0;
	if (!is_open(p))
		return NULL;
	path_of(p->name, "inbox", path, sizeof path);
	FILE *in = fopen(path, "r");
	FILE *out = open_memstream(&buf, &size);
	while (in != NULL && getline(&line, &linesize, in) != -1) {
		line[strcspn(line, "\r\n")] = '\0';
		/* status|time|number|text: the text is all that follows the third '|'. */
		char *time = strchr(line, '|');
		char *number = time ? strchr(time + 1, '|') : NULL;
		char *text = number ? strchr(number + 1, '|') : NULL;
		if (text == NULL)
			continue;
		*time++ = *number++ = *text++ = '\0';
		size_t len = strlen(text);
		/* For ASCII text, the length counts the content's characters other than '|'. */
		int ascii = 1, count = 0;
		for (size_t i = 0; i < len; i++) {
			ascii &= (unsigned char)text[i] < 128;
			count += text[i] != '|';
		}
		fprintf(out, "%s|SM|%s|%s|", line, time, number);
		if (ascii) {
			fprintf(out, "0|%d|%s||", count, text);
		} else {
			/* The hex of the text's UTF-16BE: two characters a byte. */
			char *utf16 = malloc(len * 2 + 2);
			long n = convert("UTF-16BE", "UTF-8", text, len, utf16, len * 2 + 2);
			fprintf(out, "8|%ld|", n < 0 ? 0 : n * 2);
			put_hex(out, utf16, n);
			fputs("||", out);
			free(utf16);
		}
	}
	free(line);
	fclose(out);
	if (in != NULL) {
		fclose(in);
		/* ReadSMS_ALL_DELETE: the SIM is emptied once read. */
		if (selectOper == 0)
			truncate(path, 0);
	}
	jstring result = (*env)->NewStringUTF(env, buf);
	free(buf);
	return result;
}

JNIEXPORT jstring JNICALL Java_VelteRio_GSMMultiPort_VelteRioGetErrorMsg(JNIEnv *env, jobject self, jstring device)
{
	struct port *p = port_of(env, device);
	jstring result = (*env)->NewStringUTF(env, p->error);
	p->error[0] = '\0';
	return result;
}

JNIEXPORT jboolean JNICALL Java_VelteRio_GSMMultiPort_VelteRioIsConn(JNIEnv *env, jobject self, jstring device)
{
	return port_of(env, device)->open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_VelteRio_GSMMultiPort_VelteRioRelease(JNIEnv *env, jobject self, jstring device)
{
	port_of(env, device)->open = 0;
}
