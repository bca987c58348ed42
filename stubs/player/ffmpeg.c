/*
 * Stand-in for the native library "ffmpeg" that com.elmerio.player.MimiMediaPlayer loads
 * (see ffmpeg.h): it opens a YUV4MPEG2 file, reads its header and finds its pictures.
 */
#include <stdlib.h>
#include <string.h>
#include "ffmpeg.h"

int media_open(media_t *m, const char *path)
{
	char line[512], *tok, *save;
	memset(m, 0, sizeof(*m));
	m->f = fopen(path, "rb");
	if (m->f == NULL)
		return -1;
	fseek(m->f, 0, SEEK_END);
	m->size = ftell(m->f);
	rewind(m->f);
	if (fgets(line, sizeof(line), m->f) == NULL || strncmp(line, "YUV4MPEG2 ", 10) != 0) {
		media_close(m);
		return -2;
	}
	m->rate_num = 25;
	m->rate_den = 1;
	long chroma = -1;	/* bytes of the two chroma planes, set by the C tag */
	for (tok = strtok_r(line + 10, " \n", &save); tok != NULL; tok = strtok_r(NULL, " \n", &save)) {
		if (tok[0] == 'W')
			m->width = atoi(tok + 1);
		else if (tok[0] == 'H')
			m->height = atoi(tok + 1);
		else if (tok[0] == 'F')
			sscanf(tok + 1, "%d:%d", &m->rate_num, &m->rate_den);
		else if (tok[0] == 'C')
			chroma = strncmp(tok, "C420", 4) == 0 ? 0 : strcmp(tok, "C422") == 0 ? 1
				: strcmp(tok, "C444") == 0 ? 2 : strcmp(tok, "Cmono") == 0 ? 3 : 4;
	}
	if (m->width <= 0 || m->height <= 0 || m->rate_num <= 0 || m->rate_den <= 0 || chroma == 4) {
		media_close(m);
		return -2;
	}
	long w = m->width, h = m->height, cw = (w + 1) / 2, ch = (h + 1) / 2;
	m->picture_size = w * h + (chroma == 1 ? 2 * cw * h : chroma == 2 ? 2 * w * h : chroma == 3 ? 0 : 2 * cw * ch);
	/* each picture: a FRAME line, then its planes; a cut-off last picture is not counted */
	int room = 0;
	while (fgets(line, sizeof(line), m->f) != NULL && strncmp(line, "FRAME", 5) == 0) {
		long at = ftell(m->f);
		if (at + m->picture_size > m->size)
			break;
		if (m->pictures == room) {
			room = room ? room * 2 : 64;
			m->offsets = realloc(m->offsets, room * sizeof(long));
		}
		m->offsets[m->pictures++] = at;
		fseek(m->f, m->picture_size, SEEK_CUR);
	}
	return 0;
}

int media_read(media_t *m, int picture, unsigned char *buf)
{
	if (picture < 0 || picture >= m->pictures || fseek(m->f, m->offsets[picture], SEEK_SET) != 0)
		return -1;
	return fread(buf, 1, m->picture_size, m->f) == (size_t) m->picture_size ? 0 : -1;
}

/* when a picture shows, in ms from the start; pictures gives the duration */
long media_time_ms(const media_t *m, int picture)
{
	return (long) ((long long) picture * 1000 * m->rate_den / m->rate_num);
}

int media_picture_at(const media_t *m, long ms)
{
	return (int) ((long long) ms * m->rate_num / (1000LL * m->rate_den));
}

void media_close(media_t *m)
{
	if (m->f != NULL)
		fclose(m->f);
	free(m->offsets);
	memset(m, 0, sizeof(*m));
}
