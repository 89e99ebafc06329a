/*
 * Turns raw profile fields into display values: a city with a fallback label, an age computed from
 * a year/month/day birthday, and a level derived from an experience score.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import java.util.Calendar;

public class MoPersonalInfoUtil {


    /**
     * 获取地址
     * @param address
     * @return
     */
    private String getCity(String address){
        StringBuilder builder = new StringBuilder();


        if(address == null||address.trim().equals("")){
            builder.append("X城市");
        }else {
            builder.append(address);
        }


        return new String(builder);
    }

    /**
     * 获取年龄
     * @param birthday
     * @return
     */
    private String getAge(String birthday){

        Calendar calendar = Calendar.getInstance();

        int current_year = calendar.get(Calendar.YEAR);
        int current_month = calendar.get(Calendar.MONTH)+1;
        int current_date = calendar.get(Calendar.DATE);


        if (birthday==null||birthday.trim().equals("")||!birthday.trim().contains("/"))
            return "年龄保密";

        String[] ages = birthday.trim().split("/");

        if(ages.length!=3)return "年龄保密";

        int birth_year = Integer.valueOf(ages[0]);
        int birth_month = Integer.valueOf(ages[1]);
        int birth_date = Integer.valueOf(ages[2]);

        // Age is the year difference, reduced by one when this year's birthday has not come yet:
        // with a year difference of 24, birth month 5 day 20 and today month 5 day 10, the result
        // is 23.
        int age = current_year - birth_year;

        if(current_month<birth_month){
            age--;
        }
        else if(current_month==birth_month&&current_date<birth_date){
            age--;
        }

        return age+"岁";
    }

    /**
     * 根据分数来计算等级
     * @param exp
     * @return
     */
    private int getLevel(String exp){
        int exp_num = 0;

        if(exp==null||exp.trim().equals("")){
            exp_num = 0;
        }else {
            try {
                exp_num = Integer.valueOf(exp);
            }catch (Exception e){
                e.printStackTrace();
                exp_num = 0;
            }
        }

        // Level grows with the square root: exp 0 gives 2-2=0, exp 5 gives 3-2=1, exp 12 gives
        // 4-2=2, and unparsable input counts as 0.
        return (int)Math.sqrt(exp_num+4)-2;
    }

}
