/*
 * Turns a numbered pinyin syllable into its tone-marked form, and unspaced pinyin into a SQL
 * REGEXP clause. The constructor gets the tone from Tone.fromCode, rewrites u: or v as ü, removes
 * the digit, picks a vowel with findToneVowel and swaps it through that Tone's ToneMap;
 * convertWords applies this to each word. For search, segment and segmentFrom recursively split
 * input into dictionary words, and buildRegexp keeps splits whose leftover tail could start a
 * syllable and turns each into a pattern with joinSegments. Two static caches are built lazily,
 * and segmentFrom reads syllableTable without building it, so segment must run first.
 */
package app.dictionary.text;

import app.data.DictionaryFacade;

import app.model.Segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* Converts numbered pinyin to tone-marked pinyin and creates Sqlite REGEXP
 * expressions so the user can search through the database by entering
 * accentless pinyin w/out spaces.
 */
public class PinyinConverter {

	/* Lazily built set of valid pinyin syllables. */
	private static Set<String> syllableSet;
	/* Dictionary words of 2 to 6 letters, grouped by length. */
	private static List<List<String>> syllableTable;
	// @formatter:off
	private static enum Tone {
		/**
		 * Each constant fills its own ToneMap in an instance initializer; addVowels keys every
		 * marked vowel by its accent-stripped letter, so FIRST maps a to ā and A to Ā.
		 */
		FIRST("1") {{
			map.addPair("ü", "ǖ").addVowels("ā","ē","ī","ō","ū");
		}},
		SECOND("2") {{
			// SECOND also maps m to ḿ, so a syllable with no vowel, such as m2, still gets a mark.
			map.addPair("ü", "ǘ").addVowels("á","é","í","ó","ḿ","ú");
		}},
		THIRD("3") {{
			map.addPair("ü", "ǚ").addVowels("ǎ","ě","ǐ","ǒ","ǔ");
		}},
		FOURTH("4") {{
			// Fourth-tone m maps to the m followed by a combining grave accent.
			map.addPair("ü", "ǜ").addPair("m", "m\u0300").addVowels("à","è","ì","ò","ù");
		}},
		/**
		 * NEUTRAL adds no pairs, so convert returns the vowel unchanged and the syllable stays
		 * unmarked.
		 */
		NEUTRAL("5");

		private static final Map<String, Tone> byCode = new HashMap<String, Tone>();
		protected final ToneMap map = new ToneMap();
		private final String code;

		static { for (final Tone tone : Tone.values()) {
			// Runs once after all constants exist, keying each tone by its code 1 to 5.
			byCode.put(tone.code, tone);
		}}

		private Tone(final String code) { this.code = code; }

		private static Tone fromCode(final String numeral) {
			final String suffix = app.util.TextUtil.substring(numeral, -1);
			// Any suffix that is not one of the five codes, such as 6, yields NEUTRAL.
			return byCode.containsKey(suffix) ? byCode.get(suffix) : NEUTRAL;
		}

		private String convert(final String vowel) {
			return map.replace(vowel);
		}
	}

	private static class ToneMap {
		private final Map<String, String> replacements = new HashMap<String, String>();

		private ToneMap addPair(final String from, final String to) {
			// Storing both cases lets replace keep the input's case, so E becomes Ē under FIRST.
			replacements.put(from.toLowerCase(), to.toLowerCase());
			replacements.put(from.toUpperCase(), to.toUpperCase());
			return this;
		}

		private void addVowels(final String ... vowels) {
			for (final String vowel : vowels) {
				addPair(app.util.TextUtil.stripAccents(vowel.substring(0, 1)), vowel);
			}
		}

		private String replace(final String vowel) {
			// Characters with no entry, such as n, or any vowel under NEUTRAL, pass through
			// unchanged.
			return replacements.containsKey(vowel) ? replacements.get(vowel) : vowel;
		}
	}

	private final String pinyin;

	// @formatter:on
	public PinyinConverter(final String pinyin) {
		// Empty input stays empty, which lets convertWords pass through the empty words left by
		// repeated spaces. Example: hao3 gives THIRD, normalizes to hao, picks a and becomes hǎo;
		// liu2 picks the u after i and becomes liú; lu:4 becomes lü and then lǜ.
		if (pinyin.isEmpty()) this.pinyin = "";
		else {
			final Tone tone = Tone.fromCode(pinyin);
			final String unaccented = normalize(pinyin);
			final String toneVow = findToneVowel(unaccented).toString();
			// Only the first occurrence of the chosen vowel is replaced. Input that is only a
			// digit normalizes to an empty string, and findToneVowel's charAt(0) then throws
			// StringIndexOutOfBoundsException.
			this.pinyin = unaccented.replaceFirst(toneVow, tone.convert(toneVow));
		}
	}

	public static String joinSegments(final Segment source) {
		final String tail = source.tail;
		final int size = source.syllables.size();
		String result = "";
		// A syllable that already ends in a digit is matched as typed; any other gets a [1-5] tone
		// class unless it is last and no tail follows. Example: wo, de with an empty tail give
		// wo[1-5] de; with tail x, wo[1-5] de[1-5] x; ni3, hao give ni3 hao.
		for (int i = 0; i < size; i++) {
			final String syllable = source.syllables.get(i);
			result += syllable;
			switch (syllable.charAt(syllable.length() - 1)) {
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
				result += " ";
				break;
			default:
				if (i < size - 1) result += "[1-5] ";
				else if (tail != null && tail.length() != 0) result += "[1-5] ";
				break;
			}
		}
		if (tail != null && tail.length() != 0) result += tail;
		// trim drops the trailing space left after a final numbered syllable.
		return result.trim();
	}

	private static boolean hasPrefix(final String prefix, final int prefixLength) {
		// Linear scan over the hard-coded syllable list, not the dictionary word set; true when
		// some syllable begins with prefix, e.g. zh matches zha. Callers pass the prefix's own
		// length.
		final Set<String> syllables = syllables();
		for (final String syllable : syllables) {
			if (syllable.length() < prefixLength) continue;
			final String slice = syllable.substring(0, prefixLength);
			if (slice.equals(prefix)) return true;
		}
		return false;
	}

	private Character findToneVowel(final String pinyin) {
		final List<Character> vowels = collectVowels(pinyin);
		if (vowels.isEmpty()) return pinyin.charAt(0);
		// With two or more vowels and i, u or ü first, the second vowel takes the mark, otherwise
		// the first: gui marks i, xue marks e, hao marks a. A syllable with no vowel, such as m,
		// marks its first letter.
		return vowels.size() > 1 && firstVowelIsIU(vowels) ? vowels.get(1) : vowels.get(0);
	}

	private List<Character> collectVowels(final String syllable) {
		final List<Character> vowels = new ArrayList<Character>();
		for (final Character ch : syllable.toCharArray()) {
			switch (ch) {
			case 'a':
			case 'A':
			case 'e':
			case 'E':
			case 'i':
			case 'I':
			case 'o':
			case 'O':
			case 'u':
			case 'U':
			case 'ü':
			case 'Ü':
				vowels.add(ch);
			}
		}
		return vowels;
	}

	private static Set<String> syllables() {
		// Built on the first call and reused; besides plain syllables the list holds the spellings
		// lu:, nu:, lüe and nüe.
		if (syllableSet == null) {
			// @formatter:off
			String pinyinRepository = ""
			+"ai,an,ang,ao,ba,bai,ban,bang,bao,bei,ben,beng,"
			+"bi,bian,biao,bie,bin,bing,bo,bu,ca,cai,can,cang,"
			+"cao,ce,cen,ceng,cha,chai,chan,chang,chao,che,chen,"
			+"cheng,chi,chong,chou,chu,chua,chuai,chuan,chui,chun,"
			+"chuo,ci,cong,cou,cu,cuan,cui,cun,cuo,da,dai,dan,dang,"
			+"dao,de,deng,di,dia,dian,diao,die,ding,diu,dong,dou,du,"
			+"duan,dui,dun,duo,ei,en,er,fa,fan,fang,fei,fen,feng,"
			+"fou,fu,ga,gai,gan,gang,gao,ge,gei,gen,geng,gong,gou,"
			+"gu,gua,guai,guan,guang,gui,gun,guo,ha,hai,han,hang,"
			+"hao,he,hei,hen,heng,hong,hou,hu,hua,huai,huan,huang,"
			+"hui,hun,huo,ji,jia,jian,jiang,jiao,jie,jin,jing,jiong,"
			+"jiu,ju,juan,jue,jun,ka,kai,kan,kang,kao,ke,ken,keng,"
			+"kong,kou,ku,kua,kuai,kuan,kuang,kui,kun,kuo,la,lai,"
			+"lan,lang,lao,le,lei,leng,li,lia,lian,liang,liao,lie,"
			+"lin,ling,liu,long,lou,lu,lu:,luan,lun,luo,lüe,ma,mai,"
			+"man,mang,mao,me,mei,men,meng,mi,mian,miao,mie,min,"
			+"ming,miu,mo,mou,mu,na,nai,nan,nang,nao,ne,nei,nen,"
			+"neng,ni,nian,niang,niao,nie,nin,ning,niu,nong,nou,"
			+"nu,nu:,nuan,nuo,nüe,ou,pa,pai,pan,pang,pao,pei,pen,"
			+"peng,pi,pian,piao,pie,pin,ping,po,pou,pu,qi,qia,"
			+"qian,qiang,qiao,qie,qin,qing,qiong,qiu,qu,quan,que,"
			+"qun,ran,rang,rao,re,ren,reng,ri,rong,rou,ru,ruan,"
			+"rui,run,ruo,sa,sai,san,sang,sao,se,sen,seng,sha,shai,"
			+"shan,shang,shao,she,shen,sheng,shi,shou,shu,shua,"
			+"shuai,shuan,shui,shun,shuo,si,song,sou,su,suan,sui,"
			+"sun,suo,ta,tai,tan,tang,tao,te,teng,ti,tian,tiao,tie,"
			+"ting,tong,tou,tu,tuan,tui,tun,tuo,wa,wai,wan,wang,"
			+"wei,wen,weng,wo,wu,xi,xia,xian,xiang,xiao,xie,xin,"
			+"xing,xiong,xiu,xu,xuan,xue,xun,ya,yan,yang,yao,ye,"
			+"yi,yin,ying,yo,yong,you,yu,yuan,yue,yun,za,zai,zan,"
			+"zang,zao,ze,zei,zen,zeng,zha,zhai,zhan,zhang,zhao,"
			+"zhe,zhen,zheng,zhi,zhong,zhou,zhu,zhua,zhuai,zhuan,"
			+"zhui,zhun,zhuo,zi,zong,zou,zu,zuan,zui,zun,zuo";
			// @formatter:on
			syllableSet = new HashSet<String>(
				Arrays.asList(pinyinRepository.split(",")));
		}
		return syllableSet;
	}

	/* Lowercases the input and splits it into every possible sequence of
	 * dictionary words. Words are capped at 6 chars, and lookups are sped up
	 * by grouping lengthwise.
	 */
	public static List<Segment> segment(final String source) {
		final String lowerCase = source.toLowerCase();
		// Filled once from DictionaryFacade.getWordSet; index j - 2 holds words of length j, and
		// words shorter than 2 or longer than 6 are dropped, so they can never match.
		if (syllableTable == null) {
			syllableTable = new ArrayList<List<String>>();
			final List<String> axis2 = new ArrayList<String>();
			final List<String> axis3 = new ArrayList<String>();
			final List<String> axis4 = new ArrayList<String>();
			final List<String> axis5 = new ArrayList<String>();
			final List<String> axis6 = new ArrayList<String>();
			for (final String word : DictionaryFacade.getWordSet()) {
				switch (word.length()) {
				case 2:
					axis2.add(word);
					break;
				case 3:
					axis3.add(word);
					break;
				case 4:
					axis4.add(word);
					break;
				case 5:
					axis5.add(word);
					break;
				case 6:
					axis6.add(word);
					break;
				default:
					break;
				}
			}
			syllableTable.add(axis2);
			syllableTable.add(axis3);
			syllableTable.add(axis4);
			syllableTable.add(axis5);
			syllableTable.add(axis6);
		}
		boolean isSyllable = false;
		final int length = lowerCase.length();
		final List<Segment> segments = new ArrayList<Segment>();
		// Tries each prefix of 2 to 6 characters; every prefix found in the table starts its own
		// branch, so one input can yield several splits.
		for (int j = 2; j < 7 && j <= length; j++) {
			// Slices, then compares to syllable list
			String syllable;
			syllable = lowerCase.substring(0, j);
			syllable = syllableTable.get(j - 2).contains(syllable) ? syllable : null;
			isSyllable = isSyllable || syllable != null;
			if (syllable != null) {
				int skipSize = j;
				// After a match, one following space, or a digit 1 to 6 plus an optional space, is
				// consumed; the digit is appended to the syllable so joinSegments treats it as
				// toned.
				if (skipSize < length) {
					final char numeral = lowerCase.charAt(skipSize);
					switch (numeral) {
					case ' ':
						skipSize++;
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
						skipSize++;
						syllable += numeral;
						if (lowerCase.length() > skipSize && lowerCase.charAt(skipSize) == ' ') {
							skipSize++;
						}
						break;
					}
				}
				// The syllable is put in front of each split of the remainder; a remainder with no
				// split adds nothing, so that branch drops out.
				for (final Segment leaf : segmentFrom(lowerCase.substring(skipSize, length), 1)) {
					leaf.syllables.add(0, syllable);
					segments.add(leaf);
				}
			}
		}
		// Keeps the whole input as the tail if no syllable matched at all.
		if (!isSyllable && length < 6) {
			// Example: for wode, with wo and de in the word set, the empty remainder after de
			// reaches this branch, giving one segment with syllables wo, de and an empty tail.
			// Unmatched remainders of six or more characters end their branch with nothing.
			final Segment segment = new Segment();
			segment.tail = lowerCase;
			segments.add(segment);
		}
		return segments;
	}

	public static List<Segment> segmentFrom(final String address, final int level) {
		String syllable;
		// Each nested call gets level + 1 and recursion stops once that would reach 8, so a split
		// holds at most seven syllables, counting the one added by segment; the deepest level can
		// return only a tail.
		final int limit = level + 1;
		final int length = address.length();
		final List<Segment> statements = new ArrayList<Segment>();
		boolean isSyllable = false;
		for (int j = 2; j < 7 && j <= length; j++) {
			// Slices, then compares to syllable list
			syllable = address.substring(0, j);
			syllable = syllableTable.get(j - 2).contains(syllable) ? syllable : null;
			isSyllable = isSyllable || syllable != null;
			if (syllable != null) {
				int skipSize = j;
				if (skipSize < length) {
					final char numeral = address.charAt(skipSize);
					switch (numeral) {
					case ' ':
						skipSize++;
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
						skipSize++;
						syllable += numeral;
						if (address.length() > skipSize && address.charAt(skipSize) == ' ') {
							skipSize++;
						}
						break;
					}
				}
				if (limit < 8) {
					for (final Segment key : segmentFrom(address.substring(skipSize, length), limit)) {
						key.syllables.add(0, syllable);
						statements.add(key);
					}
				}
			}
		}
		// Keeps the whole remainder as the tail if no syllable matched at all.
		if (!isSyllable && length < 6) {
			final Segment branch = new Segment();
			branch.tail = address;
			statements.add(branch);
		}
		return statements;
	}

	/* Builds a SQL REGEXP clause matching the possible syllable splits of
	 * pinyin typed without spaces (ha, wode). Returns null if no split fits.
	 */
	public static String buildRegexp(final String input) {
		boolean isFirst = true;
		String sql = "";
		String regexp;
		String tail;
		int tailLength = 0;
		int resultCount = 0;
		// Inputs of one character or less, and inputs with no split, return null.
		if (input.length() <= 1) return null;
		final List<Segment> result = PinyinConverter.segment(input);
		if (result.size() == 0) return null;
		for (final Segment word : result) {
			int wordLength = word.syllables.size();
			// A split with no syllables is the tail-only fallback and is skipped; every other
			// split got its tail from the fallback branch, so tail is non-null here.
			if (wordLength == 0) continue;
			tail = word.tail;
			tailLength = tail.length();
			// A non-empty tail is kept only if some syllable could begin with it, so a trailing v
			// drops the split.
			if (tailLength > 0 && hasPrefix(tail, tailLength) == false) continue;
			regexp = joinSegments(word);
			if (isFirst) {
				sql += "REGEXP '^";
				isFirst = false;
			} else sql += "|^";
			sql += regexp;
			// Also tries the last syllable joined with a short tail.
			if (tailLength > 0 && tailLength < 4 && regexp.length() > 5) {
				// Example: hao[1-5] xi[1-5] n splits into three parts; the second-to-last,
				// stripped of brackets, dash and digits, is xi, which with n forms xin, a valid
				// start, so hao[1-5] xin is added. With one syllable no space goes before the
				// joined part.
				final String[] parts = regexp.split("\\s+");
				final String last = parts[parts.length - 2].replaceAll("[\\W\\d]", "");
				String cont = "";
				for (int i = 0; i < parts.length - 2; i++)
					cont += (i > 0 ? " " : "") + parts[i];
				final String part = last + tail;
				if (hasPrefix(part, part.length())) {
					if (wordLength > 1) cont += " ";
					regexp = cont + part;
					sql += "|^" + regexp;
					resultCount++;
				}
			}
			// Stops after a handful of alternatives.
			if (resultCount > 4) break;
			resultCount++;
		}
		// isFirst still true means every split was skipped; otherwise the quote opened after
		// REGEXP is closed, giving e.g. REGEXP '^wo[1-5] de|^...'.
		if (isFirst) return null;
		else sql += "'";
		return sql;
	}

	/* Converts each space-separated syllable and joins them with single spaces.
	 */
	public static String convertWords(final String query) {
		final String[] parts = query.split(" ");
		String result = "";
		for (final String word : parts) {
			result += new PinyinConverter(word).toString() + " ";
		}
		// Example: ni3 hao3 becomes nǐ hǎo. An empty query splits into one empty word, and the
		// lone space it leaves is cut off, so the result is empty.
		return result.substring(0, result.length() - 1);
	}

	private boolean firstVowelIsIU(final List<Character> vowels) {
		// ü counts here too, so lüe marks its e.
		final char first = vowels.get(0);
		switch (first) {
		case 'i':
		case 'I':
		case 'u':
		case 'U':
		case 'ü':
		case 'Ü':
			return true;
		default:
			return false;
		}
	}

	private String normalize(final String pinyin) {
		// Only the first u: or v and the first digit 1 to 5 are replaced, which fits one syllable:
		// lv3 gives lü and nu:3 gives nü.
		return pinyin.replaceFirst("u:|v", "ü").replaceFirst("[1-5]", "");
	}

	@Override
	public String toString() {
		return pinyin;
	}

}
