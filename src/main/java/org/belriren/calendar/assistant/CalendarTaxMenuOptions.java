/*
 * Serves the calculator's menu choices according to the "item_pos" extra. A value of 1 shows a
 * static formula help text. A value of 2 lists seven chapter titles, and tapping one opens
 * CalendarTaxChapters with its 1-based index. Values 3 and 4 set no content view, and any other
 * value prints an error to standard error.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.belriren.calendar.R;

public class CalendarTaxMenuOptions extends Activity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra defaults to -1, which reaches the final else branch.
		int item_pos = intent.getIntExtra("item_pos", -1);
		if (item_pos == 1) {
			setContentView(R.layout.tax_for_help);
			TextView mTextHelp = (TextView) findViewById(R.id.textViewHelp);
			mTextHelp
					.setText("工资、薪金计算公式：\n"
							+ "\n"
							+ "① 缴税＝全月应纳税所得额*税率－速算扣除数 \n"
							+ "\n"
							+ "② 全月应纳税所得额＝(应发工资－四金)－个税起征点 \n"
							+ "\n"
							+ "③ 实发工资＝应发工资－四金－缴税 \n"
							+ "\n"
							+ "④ 个税起征点：现行起征点2000元/月；2011年9月1日起，按3500元/月的起征标准算。 \n"
							+ "\n"
							+ "⑥ 案例：如果某人的工资收入扣除三险一金后为7200元，他应纳个人所得税为：(7200—3500)×10%—105=265(元)");
		} else if (item_pos == 2) {
			setContentView(R.layout.tax_knowledge_list);
			ListView listView = (ListView) findViewById(R.id.list);
			listView.setDivider(getResources().getDrawable(R.drawable.line));
			final String[] chapterTitles = { "个税起征点提高收益分析",
					"个税级数调整变化", "目前个体工商户所得和对企业事业单位经营所得适用", "目前劳务报酬所得适用",
					"个税改革大事记", "过去10年个税占总税收比例", "法律条文" };
			// Each title is bound into R.id.title of the tax_list_item row layout, and row order
			// matches the array order.
			listView.setAdapter(new ArrayAdapter(this, R.layout.tax_list_item,
					R.id.title, chapterTitles));
			listView.setOnItemClickListener(this);
		} else if (item_pos == 3) {

		} else if (item_pos == 4) {
			
		} else {
			System.err.println("error");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CalendarTaxChapters.class);
		// The position is shifted by one, so the first title opens 1.html and the seventh opens
		// 7.html.
		intent.putExtra("BookName", position + 1);
		startActivity(intent);
	}

}
