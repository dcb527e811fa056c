/*
 * Stand-in for libsavi.so, the native library of the Dalvavio antivirus engine behind the Java
 * package com.dalvavio.savi. This is NOT the real engine: it reports engine version 3.79.0 and
 * flags a file as infected only when the file contains the standard EICAR anti-virus test
 * string. The test string is put together at run time from pieces, so that no virus scanner on
 * a build machine flags this source or the built library. libsavijni.so (savijni.c) calls in here.
 */
#define _GNU_SOURCE /* memmem */
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define EICAR_MAX 80

/* Writes the EICAR test string into out (at least EICAR_MAX bytes); returns its length (68). */
static size_t eicar_string(char *out)
{
    static const char *const pieces[] = {
        "X5O!P%@AP[4\\PZX54(P^)7CC)7}$", "EICAR-STANDARD-", "ANTIVIRUS-TEST-", "FILE!$H+H*"
    };
    out[0] = '\0';
    for (size_t i = 0; i < sizeof pieces / sizeof pieces[0]; i++)
        strcat(out, pieces[i]);
    return strlen(out);
}

const char *savi_engine_version(void)
{
    return "3.79.0";
}

/* Virus data check: 1 when <dir>/<name>.dat is a readable regular file, else 0. */
int savi_virus_data_present(const char *dir, const char *name)
{
    char path[4096];
    struct stat st;
    FILE *f;

    if (dir == NULL || name == NULL
            || snprintf(path, sizeof path, "%s/%s.dat", dir, name) >= (int) sizeof path)
        return 0;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || (f = fopen(path, "rb")) == NULL)
        return 0;
    fclose(f);
    return 1;
}

/* Scans a file: 1 = contains the EICAR test string, 0 = clean, -1 = could not open or read. */
int savi_scan_file(const char *path)
{
    char sig[EICAR_MAX], buf[16384 + EICAR_MAX];
    size_t sig_len = eicar_string(sig), keep = 0, got;
    struct stat st;
    int found = 0, failed;
    FILE *f = fopen(path, "rb");

    if (f == NULL)
        return -1;
    if (fstat(fileno(f), &st) != 0 || S_ISDIR(st.st_mode)) {
        fclose(f);
        return -1;
    }
    /* read in blocks, carrying the last sig_len-1 bytes over so a match across blocks is found */
    while (!found && (got = fread(buf + keep, 1, sizeof buf - keep, f)) > 0) {
        size_t len = keep + got;
        found = memmem(buf, len, sig, sig_len) != NULL;
        keep = len < sig_len - 1 ? len : sig_len - 1;
        memmove(buf, buf + len - keep, keep);
    }
    failed = ferror(f);
    fclose(f);
    return found ? 1 : failed ? -1 : 0;
}
