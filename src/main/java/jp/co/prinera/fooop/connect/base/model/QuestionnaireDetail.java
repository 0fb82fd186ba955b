/*
 * Parses questionnaire JSON into a list of question items sorted for display. The constructor
 * hands the string to setParameter, which reads the questionFrame array, builds one Property per
 * element and sorts the list by display order; a JSONException leaves the list null. Each Property
 * reads its settings from a properties object and its nested question object, and converts the
 * type code through the enclosing instance's convType, which is why Property and its own nested
 * classes are non-static inner classes. Select options are sorted by their own display order, and
 * each display condition may hold one SelectOption.
 */
package jp.co.prinera.fooop.connect.base.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireDetail {

	/**
	 * Question item kinds with their numeric type ids; the ids skip 5 and 6, and convType maps
	 * only these five codes.
	 */
	public enum Type {
		/** ラジオボタン項目 */
		QUESTIONNAIRE_RADIO_BUTTON(1),
		/** チェックボックス */
		QUESTIONNAIRE_CHECK_BOX(2),
		/** テキスト項目 */
		QUESTIONNAIRE_TEXT(3),
		/** フリーテキスト項目 */
		QUESTIONNAIRE_FREE_TEXT(4),
		/** 日付項目 */
		QUESTIONNAIRE_DATE(7);

		/** 項目種別ID */
		private int id;

		Type(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}
	}

	/** アンケート項目 */
	private ArrayList<Property> propertyList;

	/**
	 * アンケート項目内容のJSONデータからアンケート項目の一覧を構成するクラスへのデータ構成
	 *
	 * @param questData アンケートのJSONデータ
	 */
	public QuestionnaireDetail(String questData) {
		// All parsing happens here; after construction propertyList holds either the sorted items
		// or null when the JSON could not be parsed.
		setParameter(questData);
	}

	/**
	 * アンケート項目の一覧
	 *
	 * @return アンケート項目の一覧
	 */
	public ArrayList<Property> getPropertyList() {
		// Returns null rather than an empty list when setParameter hit a JSONException, so callers
		// must check for null.
		return this.propertyList;
	}

	/**
	 * 渡されたコードによってアンケート種別に分岐する処理
	 *
	 * @param typeCode
	 * @return 項目種別
	 */
	public Type convType(String typeCode) {
		Type searchType = null;

		// typeCode must be a decimal integer string: Integer.valueOf throws NumberFormatException
		// for null or non-numeric input, and the switch unboxes the result.
		switch (Integer.valueOf(typeCode)) {
		case 1:searchType = Type.QUESTIONNAIRE_RADIO_BUTTON;
			break;
		case 2:searchType = Type.QUESTIONNAIRE_CHECK_BOX;
			break;
		case 3:searchType = Type.QUESTIONNAIRE_TEXT;
			break;
		case 4:searchType = Type.QUESTIONNAIRE_FREE_TEXT;
			break;
		case 7:searchType = Type.QUESTIONNAIRE_DATE;
			break;
		}
		// Codes outside 1, 2, 3, 4 and 7, such as "5", leave searchType null.
		return searchType;
	}

	/**
	 * JSONデータから個々の項目を構成するクラスを生成しリストを構成
	 *
	 * @param questData アンケートのJSONデータ
	 */
	private void setParameter(String questData){
		JSONObject questionFrame;
		JSONArray questionArry;
		try {
			// The list is created before parsing, so a successful parse of an empty questionFrame
			// array yields an empty list.
			this.propertyList = new ArrayList<Property>();
			questionFrame = new JSONObject(questData);
			// The JSON must hold a questionFrame array: optJSONArray gives null for a missing or
			// non-array value, and only JSONException is caught below.
			questionArry = questionFrame.optJSONArray("questionFrame");

			for(int cnt = 0; cnt < questionArry.length(); cnt++) {

				Property property = new Property(questionArry.optJSONObject(cnt));
				this.propertyList.add(property);
			}
			// Collections.sort is stable, so items with equal displayOrder keep their JSON order;
			// for example, orders 3, null, 1 become 1, 3, null.
			Collections.sort(this.propertyList, new PropertyComparator());

		} catch (JSONException e) {
			// Malformed JSON discards any partly built list by setting it to null.
			this.propertyList = null;
		}
	}

	/**
	 * 表示順でソートするための比較クラス
	 */
	private class PropertyComparator implements Comparator<Property>{
		@Override
		public int compare(Property arg0, Property arg1) {
			// Properties without a displayOrder sort after those with one.
			if (arg0.getDisplayOrder() == null || arg1.getDisplayOrder() == null) {
				// Both null compare equal; only arg0 null returns 1 to place it later; only arg1
				// null returns -1.
				return (arg0.getDisplayOrder() == null) ? ((arg1.getDisplayOrder() == null) ? 0 : 1) : -1;
			}
			int no1 = arg0.getDisplayOrder();
			int no2 = arg1.getDisplayOrder();
			// Explicit comparisons instead of no1 - no2 keep the sign correct for values far
			// apart, where subtraction could overflow.
			return (no1 > no2) ? 1 : (no1 == no2) ? 0 : -1;
		}
	}

	/**
	 * JSONデータのアンケートプロパティ項目を構成するクラス
	 *
	 * JSONデータからプロパティを読み取るが、選択肢や表示条件のプロパティには
	 * それ以上の階層に子要素を持っている場合があるため各子要素毎に専用の構成クラスを持つ
	 */
	public class Property {
		/** アンケート項目のコード */
		private String code;
		/** アンケート項目名 */
		private String text;
		/** アンケート項目の種別 */
		private Type type;
		/** 必須フラグ */
		private Boolean requiredFlag;
		/** 必須選択数 */
		private Integer requiredSelection;
		/** 選択数上限 */
		private Integer maxSelection;
		/** 入力文字数上限 */
		private Integer maxLength;
		/** 表示順序 */
		private Integer displayOrder;
		/** 正規表現 */
		private String regularExpression;
		/** 選択肢 */
		private ArrayList<SelectOption> selectOption;
		/** 表示条件 */
		private ArrayList<DisplayCondition> displayCondition;
		/** 未入力エラーメッセージ */
		private String answerControlMassage;
		/** 表示論理演算子 */
		private String logicalOperator;

		/**
		 * 項目のJSONデータからプロパティをパースし代入する
		 *
		 * @param q アンケート項目のJSONデータ
		 */
		public Property(JSONObject q) {

			// JSONObjectのparseはあえてnullを代入するようにしnull判定を容易にする
			JSONObject property = q.optJSONObject("properties");
			// Each item must hold a properties object containing a question object; optJSONObject
			// returns null when either is missing, and the next dereference then throws
			// NullPointerException.
			JSONObject question = property.optJSONObject("question");
			this.code = question.optString("code",null);
			this.text = question.optString("text",null);

			//型変換
			String beforeType = question.optString("type",null);
			// The type code goes through the enclosing QuestionnaireDetail's convType; an unknown
			// code leaves type null.
			this.type = convType(beforeType);
			String requiredFlag = question.optString("requiredFlag", null);
			// Only a value whose string form is "1" sets the flag; "0", other text, JSON null or a
			// missing key give false, so requiredFlag is never null.
			if ("1".equals(requiredFlag)) {
				this.requiredFlag = true;
			} else {
				this.requiredFlag = false;
			}
			//エラー未回答エラーメッセージ
			this.answerControlMassage = property.optString("answerControlMassage", null);
			//表示条件の論理演算子
			this.logicalOperator = property.optString("logicalOperator", null);

			//変数が空の場合にnullを挿入するとint型では強制にint型に変換してしまう為、一度nullで返し判定する
			if (question.isNull("requiredSelection")) {
				//NOP
			} else {
				// isNull is true for both a missing key and JSON null, leaving the field null;
				// otherwise the value's string form is parsed, so 5 or "5" both give 5, while
				// non-numeric text throws NumberFormatException.
				this.requiredSelection = Integer.valueOf(question.optString("requiredSelection"));
			}

			if (question.isNull("maxSelection")) {
				//NOP
			} else {
				this.maxSelection = Integer.valueOf(question.optString("maxSelection"));
			}

			if (question.isNull("maxLength")) {
				//NOP
			} else {
				this.maxLength = Integer.valueOf(question.optString("maxLength"));
			}

			// displayOrder, like answerControlMassage, logicalOperator and displayCondition, is
			// read from the outer properties object rather than from question.
			if (property.isNull("displayOrder")) {
				//NOP
			} else {
				this.displayOrder = Integer.valueOf(property.optString("displayOrder"));
			}

			if (question.isNull("regularExpression")) {
				//NOP
			} else {
				// regularExpression is itself an object whose inner regularExpression key holds
				// the pattern; a non-object value makes optJSONObject return null.
				this.regularExpression = question.optJSONObject("regularExpression").optString("regularExpression",null);
			}

			if (question.isNull("selectOption")) {
				//NOP
			} else {
				JSONArray selectOptionArry = question.optJSONArray("selectOption");
				// selectOption stays null, not empty, when the key is missing or JSON null.
				this.selectOption = new ArrayList<SelectOption>();

				for (int cnt = 0; cnt < selectOptionArry.length(); cnt++) {
					// Each option is built by SelectOption, which accepts a null element and
					// leaves its fields null.
					SelectOption selection = new SelectOption(selectOptionArry.optJSONObject(cnt));
					this.selectOption.add(selection);
				}

				//選択肢の表示順による並び替えを行う
				Collections.sort(this.selectOption, new SelectionComparator());
			}

			if (property.isNull("displayCondition")) {
				//NOP
			} else {
				JSONArray displayConditionArry = property.optJSONArray("displayCondition");
				// Presized to the array length because exactly one DisplayCondition is added per
				// element.
				this.displayCondition = new ArrayList<DisplayCondition>(displayConditionArry.length());

				for (int cnt = 0; cnt < displayConditionArry.length(); cnt++) {
					DisplayCondition condition = new DisplayCondition(displayConditionArry.optJSONObject(cnt));
					this.displayCondition.add(condition);
				}
			}

		}

		/**
		 * Assignable question code.
		 * @return code
		 * */
		public String getCode() {
			return this.code;
		}

		/**
		 * Assignable question text.
		 * @return text
		 */
		public String getText() {
			return this.text;
		}

		/**
		 * Assignable question type.
		 * @return type
		 */
		public Type getType() {
			return this.type;
		}

		/**
		 * Assignable question requiredFlag.
		 * @return requiredFlag
		 */
		public Boolean getRequiredFlag() {
			return this.requiredFlag;
		}

		/**
		 * Assignable question requiredSelection.
		 * @return requiredSelection
		 */
		public Integer getRequiredSelection() {
			return this.requiredSelection;
		}

		/**
		 * Assignable question maxSelection.
		 * @return maxSelection
		 */
		public Integer getMaxSelection() {
			return this.maxSelection;
		}

		/**
		 * Assignable question regularExpression.
		 * @return regularExpression
		 */
		public String getRegularExpression() {
			return this.regularExpression;
		}

		/**
		 * Assignable question maxLength.
		 * @return maxLength
		 */
		public Integer getMaxLength() {
			return this.maxLength;
		}

		/**
		 * Assignable question selectOption.
		 * @return selectOption
		 */
		public ArrayList<SelectOption> getSelectOption() {
			return this.selectOption;
		}

		/**
		 * Assignable question displayOrder.
		 * @return displayOrder
		 */
		public Integer getDisplayOrder() {
			return this.displayOrder;
		}

		/**
		 * Assignable question displayCondition.
		 * @return displayCondition
		 */
		public ArrayList<DisplayCondition> getDisplayCondition() {
			return this.displayCondition;
		}

		/**
		 * Assignable question answerControlMassage.
		 * @return answerControlMassage
		 */
		public String getAnswerControlMassage() {
			return this.answerControlMassage;
		}

		/**
		 * Assignable question logicalOperator.
		 * @return logicalOperator
		 */
		public String getLogicalOperator() {
			return this.logicalOperator;
		}

		/**
		 * アンケートの表示条件を構成するクラス
		 */
		public class DisplayCondition {
			/** 表示条件種別 */
			private String conditionKind;
			/** 選択肢 */
			private SelectOption selectOption;

			/**
			 * 表示条件のコンストラクタ
			 *
			 * @param displayCondition
			 */
			public DisplayCondition(JSONObject displayCondition) {
				// conditionKind is kept as raw text; a missing key gives null.
				this.conditionKind = displayCondition.optString("conditionKind",null);
				// !!注意!!
				// selectOptionをコンストラクタで代入する為循環することが可能。あえてSelectOptionに
				// displayConditionを抱えないようにしコンストラクタでの循環をさける。
				// 各項目のコンストラクタからはSelectOption(非表示用）以降は呼ばれない為、コンストラクタの循環は発生しない。
				if (displayCondition.isNull("selectOption")) {
					//NOP
				} else {
					JSONObject optionObj = displayCondition.optJSONObject("selectOption");
					// optJSONObject gives null for a non-object value, which SelectOption accepts
					// and turns into an option with all fields null.
					this.selectOption = new SelectOption(optionObj);
				}
			}

			/** 選択肢*/
			public SelectOption getSelectOption() {
				return this.selectOption;
			}

			/** 表示条件種別 */
			public String getConditionKind() {
				return this.conditionKind;
			}
		}

		/**
		 * アンケートの選択肢を構成するクラス
		 */
		public class SelectOption {

			/*選択肢のID*/
			private String oid;
			/*選択肢のラベル*/
			private String label;
			/*選択肢の表示順*/
			private Integer displayOrder;
			public SelectOption(JSONObject q) {

				// A null object yields an option whose oid, label and displayOrder are all null.
				if (q != null) {
					this.oid = q.optString("oid",null);
					this.label = q.optString("label",null);
					if (q.isNull("displayOrder")) {
						//NOP
					} else {
						// Same isNull-then-parse rule as Property: a missing key or JSON null
						// leaves displayOrder null, and numeric text is parsed.
						this.displayOrder = Integer.valueOf(q.optString("displayOrder"));
					}
				}
			}

			/*選択肢のID*/
			public String getOid() {
				return this.oid;
			}

			/*選択肢のラベル*/
			public String getLabel() {
				return this.label;
			}

			/*選択肢の表示順*/
			public Integer getDisplayOrder() {
				return this.displayOrder;
			}
		}

		/*SelectionOptionの表示順での組み合わせ*/
		private class SelectionComparator implements Comparator<SelectOption>{
			@Override
			public int compare(SelectOption arg0, SelectOption arg1) {
				// Unboxing a null displayOrder throws NullPointerException, so every option in a
				// list of two or more needs a displayOrder; this comparator has no null ordering
				// like PropertyComparator.
				int no1 = arg0.getDisplayOrder();
				int no2 = arg1.getDisplayOrder();
				return (no1 > no2) ? 1 : (no1 == no2) ? 0 : -1;
			}
		}
	}
}
