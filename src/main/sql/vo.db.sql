-- Vocabulary by topic, built into the asset "vo.db" (VocabDb). Row order (rowid) is the display order.
CREATE TABLE categories (
  id        TEXT PRIMARY KEY,
  title     TEXT NOT NULL,
  url       TEXT,                 -- set: the topic is a web page instead of a word list
  lock_code TEXT,                 -- 'l': locked until the "vocab" purchase
  mode      TEXT                  -- "mx" flags: char 0 '0' numbers the rows, char 1 '1' offers the token panel
);

CREATE TABLE category_entries (
  category TEXT NOT NULL,         -- categories.id
  word     TEXT NOT NULL
);
CREATE INDEX ce_category ON category_entries(category);

INSERT INTO categories (id, title, url, lock_code, mode) VALUES
('fruit', '水果 - Fruit', NULL, NULL, '01'),
('anim', '动物 - Animals', NULL, NULL, '01'),
('fami', '家人 - Family', NULL, NULL, '00'),
('hospi', '医院 - Hospital', NULL, NULL, '01'),
('dentist', '牙医 - Dentist', NULL, 'l', '01'),
('big', '常用词 - Common words', NULL, 'l', '00'),
('av', 'Audio & Video', NULL, NULL, '11'),
('hanzi', '汉字 - Chinese characters', 'https://zh.wikipedia.org/wiki/汉字', NULL, NULL);

INSERT INTO category_entries (category, word) VALUES
('fruit', '苹果'), ('fruit', '香蕉'), ('fruit', '西瓜'), ('fruit', '葡萄'),
('anim', '猫'), ('anim', '狗'), ('anim', '鸟'), ('anim', '鱼'), ('anim', '马'),
('fami', '爸爸'), ('fami', '妈妈'), ('fami', '哥哥'), ('fami', '姐姐'),
('hospi', '医院'), ('hospi', '医生'), ('hospi', '护士'), ('hospi', '病人'),
('dentist', '牙医'), ('dentist', '牙齿'),
('big', '我'), ('big', '你'), ('big', '他'), ('big', '是'), ('big', '的'), ('big', '不'), ('big', '在'), ('big', '人'),
('av', 'Television'), ('av', 'Radio'), ('av', 'Video'), ('av', 'Camera');
