/*
 * Fills a sign-in course card with the weekday, name, place, teacher, course and sign-in time
 * ranges, a rotating background color, a signed-in badge and an admin button. The weekday comes
 * from weekDayIndex on the course start time and indexes weekDays. The color cycles through seven
 * entries by row position. The admin button opens AdminSignActivity with the entity as an extra.
 */
package com.sydaria.omc.adapter;

import android.graphics.Color;
import android.view.View;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.sign.AdminSignActivity;
import com.sydaria.omc.model.SignCourseBriefEntity;

import java.util.Calendar;
import java.util.List;

public class SignCourseAdapter extends CommonAdapter<SignCourseBriefEntity> {

    /**
     * The seven colors are used in order by row position modulo 7.
     */
    private String[] colors = {
        "#99CD00",
        "#F3A691",
        "#F3679C",
        "#FF81F8",
        "#FD6440",
        "#5BE7F3",
        "#F7A700"
    };
    /**
     * The days run Sunday first, so index 0 lines up with Calendar.DAY_OF_WEEK value 1 after
     * weekDayIndex subtracts one.
     */
    private String[] weekDays = {
        "星期日",
        "星期一",
        "星期二",
        "星期三",
        "星期四",
        "星期五",
        "星期六",
    };

    public SignCourseAdapter(int layoutId, List<SignCourseBriefEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final SignCourseBriefEntity entity, int position) {
        int weekDayPos = weekDayIndex(entity.getCourseStart());
        holder.setText(R.id.weekDayTv, weekDays[weekDayPos]);
        holder.setText(R.id.courseNameTv, entity.getCourseName());
        holder.setText(R.id.coursePlaceTv, entity.getHoldPlace());
        holder.setText(R.id.courseTeacherTv, entity.getTeacher());
        holder.setText(R.id.courseDateTv, DateUtils.formatDateTime(entity.getCourseStart())+" 至 "+DateUtils.formatDateTime(entity.getCourseEnd()));
        holder.setText(R.id.courseSignTv, DateUtils.formatDateTime(entity.getSignStart())+" 至 "+DateUtils.formatDateTime(entity.getSignEnd()));
        // For example, position 9 gives 9 % 7 = 2, the third color #F3679C.
        holder.setBackgroundColor(R.id.colorRL, Color.parseColor(colors[position%7]));

        // The badge shows only when signType equals "yesSign". A null or any other value hides it.
        if ("yesSign".equals(entity.getSignType())) {
            holder.setVisible(R.id.alreadySignInImg, true);
        } else {
            holder.setVisible(R.id.alreadySignInImg, false);
        }
        if (entity.isAdminShow()) {
            holder.setVisible(R.id.adminSign, true);
        } else {
            holder.setVisible(R.id.adminSign, false);
        }
        //签到管理
        holder.setOnClickListener(R.id.adminSign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.from(holder.itemView.getContext())
                    .to(AdminSignActivity.class)
                    .putExtra("entity", entity)
                    .go();
            }
        });
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in the default time zone, so
     * subtracting one gives 0 to 6. For example, a Wednesday gives 4 - 1 = 3, which is 星期三.
     */
    private int weekDayIndex(long courseStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(courseStart);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        weekDay = weekDay -1;
        if (weekDay < 0) {
            weekDay = 0;
        }
        return weekDay;
    }
}
