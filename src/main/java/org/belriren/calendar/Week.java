package org.belriren.calendar;

/**
 * Week number 0 ~ 6
 * when you new week, for example : Week week = new Week(1);
 * MonDay would be assigned to it. 
 */
class Week {
	private String[] sWeek = 
	{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	/** Day of the week, start from 0 (Sunday).*/
	int iWeek;

	public Week(){
		this.iWeek = 0;
	}
	public Week(int newWeek){
		// Values outside 0 to 6 fall back to Sunday instead of failing, so the constructor always
		// leaves a valid array index.
		if(newWeek <= 6 && newWeek >=0)
			this.iWeek = newWeek;
		else { 
			System.out.println("Week out of range, I think you want Sunday");
			this.iWeek = 0;
		}
	}
	
	@Override
	public String toString(){
		return sWeek[iWeek];
	}
}
