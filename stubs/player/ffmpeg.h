/*
 * Stand-in for the native library "ffmpeg" that com.elmerio.player.MimiMediaPlayer loads:
 * what player_jni asks of it. It reads YUV4MPEG2 (.y4m) files, the plain raw-video format:
 * the header, where each picture lies, and the pictures' bytes. It decodes nothing.
 */
#ifndef FFMPEG_STANDIN_H
#define FFMPEG_STANDIN_H

#include <stdio.h>

typedef struct {
	FILE *f;
	long size;		/* file size in bytes */
	int width, height;
	int rate_num, rate_den;	/* pictures per second, as a fraction */
	long picture_size;	/* bytes of one picture */
	int pictures;
	long *offsets;		/* where each picture's bytes start */
} media_t;

/* 0 opened; -1 the file can't be read; -2 not a format this library reads */
int media_open(media_t *m, const char *path);
int media_read(media_t *m, int picture, unsigned char *buf);
long media_time_ms(const media_t *m, int picture);
int media_picture_at(const media_t *m, long ms);
void media_close(media_t *m);

#endif
