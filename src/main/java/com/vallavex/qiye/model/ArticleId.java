/*
 * Article id used in the id lists handed to the article viewer; equality and hash are both based
 * on art_id.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 文章id（文章列表中相同art_id视为同一篇）.
 */
public class ArticleId implements Serializable {

	private static final long serialVersionUID = 1L;

	public int art_id;

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	@Override
	public boolean equals(Object o) {
		// Only art_id is compared, so ids from separate lists match when the numbers match.
		return o instanceof ArticleId && ((ArticleId) o).art_id == art_id;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so hash-based collections treat ids with equal art_id as one entry.
		return art_id;
	}
}
