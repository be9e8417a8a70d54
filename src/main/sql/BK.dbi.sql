-- Bookmarks, built into the asset "BK.dbi"; BookmarkDb copies it to a file and writes there.
-- lang: 2 English, 3 Chinese, 0 other; type is always 0.
CREATE TABLE Bookmarks (word TEXT, [desc] TEXT, type INTEGER, lang INTEGER);
