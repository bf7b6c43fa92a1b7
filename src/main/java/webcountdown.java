import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

///////////////////////////////////////////////////////////////////////////
//
// webcountdown
//
///////////////////////////////////////////////////////////////////////////
public class webcountdown
    extends
    Applet
    implements
    MouseListener,
    Runnable
{
    // year/month/day/hour/minute/second until the counter ends
    int years, months, days, hours, minutes, seconds;

    // ended ?
    int passed = 0;

    // main thread
    Thread thread;

    // language
    int language = 0;

    // colors
    Color background, counterColor;

    // step in x- and y-direction of the drawable area/rectangle
    double stepx, stepy;

    // double buffered output
    Graphics offGraphics = null;
    Image offImage = null;

    ///////////////////////////////////////////////////////////////////////////
    //
    // translate
    //
    ///////////////////////////////////////////////////////////////////////////
    String trans(String s1, String s2)
    {
        // language 0 returns the second (English) text and 1 returns the first (German) one.
        if(0 == language)
            return s2;
        else
            return s1;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // init
    //
    ///////////////////////////////////////////////////////////////////////////
    public void init()
    {
        // get parameters
        // background color
        background = new Color(Integer.parseInt(getParameter("backgroundred")),
                               Integer.parseInt(getParameter("backgroundgreen")),
                               Integer.parseInt(getParameter("backgroundblue")));

        // counter color
        counterColor = 
            new Color(Integer.parseInt(getParameter("counterred")),
                      Integer.parseInt(getParameter("countergreen")),
                      Integer.parseInt(getParameter("counterblue")));
        
        // language
        String languageParameter = getParameter("language");
        // A missing parameter, or any value other than "german" in any case, keeps English.
        if(null != languageParameter){
            if(0 == languageParameter.compareToIgnoreCase("german")){
                language = 1;
            }
        }

        // create image for double buffering
        offImage = createImage(getWidth(), getHeight());
        // The buffer keeps the applet size that was current in init.
        offGraphics = offImage.getGraphics();

        // set the background color of the applet
        setBackground(background);

        // to get informed of mouse clicks
        addMouseListener(this);

        // start the main thread
        thread = new Thread(this);
        thread.start(); 
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // destroy
    //
    ///////////////////////////////////////////////////////////////////////////
    public void destroy()
    {
        // stop the main thread
        thread.interrupt();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // mousePressed
    //
    ///////////////////////////////////////////////////////////////////////////
    public void mousePressed(MouseEvent e)
    {
        // notify applet context with new URL to be displayed
        try {
            // The link target follows the language setting, and "_blank" opens it in a new window.
            URL ul = new URL(trans("http://www.anbieter.example",
                                   "http://www.vendor.example"));
            getAppletContext().showDocument(ul, "_blank");
        } catch (MalformedURLException MUE) {
            MUE.printStackTrace();
        }
        return;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // required MouseListener methods
    //
    ///////////////////////////////////////////////////////////////////////////
    public void mouseReleased(MouseEvent e){}
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // mouseEntered
    //
    ///////////////////////////////////////////////////////////////////////////
    public void mouseEntered(MouseEvent e)
    {
        // show hand cursor
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        return;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // mouseExited / mouseClicked
    //
    ///////////////////////////////////////////////////////////////////////////
    public void mouseExited(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}

    ///////////////////////////////////////////////////////////////////////////
    //
    // doPaintCounter
    //
    ///////////////////////////////////////////////////////////////////////////
    void doPaintCounter(Graphics g, Color theColor, double stepx, double stepy,
                        int years, int months, int days,
                        int hours, int minutes, int seconds, int passed)
    {
        Font  theFont;
        FontMetrics fontMetrics;
        int   fontSize;
        String fontFace;
        String str = "";

        // font data
        fontFace = getParameter("counterfont");
        // Font parameters are read again on every paint. A missing or non-numeric countersize
        // throws NumberFormatException.
        fontSize = Integer.parseInt(getParameter("countersize"));

        // create font
        theFont = new Font(fontFace, Font.PLAIN, fontSize);

        // set color and font
        g.setColor(theColor);
        g.setFont(theFont);

        // get font metrics
        fontMetrics = g.getFontMetrics(theFont);

        // years
        if(1 == passed)
            years = 0;
        // Once the countdown has ended, every field is shown as 0.
        str = Integer.toString(years);
        // Years get no padding, with a minimum length of 1. The other fields are padded to two
        // digits, for example 7 becomes "07".
        while(str.length() < 1)
            str = new StringBuffer().append('0').append(str).toString();
        // Each value is centred in its column: x = i*stepx + (stepx - width)/2. With stepx 100 and
        // a 30 px wide string in column 2, x = 200 + 35 = 235. The baseline is the bottom edge at
        // 3*stepy.
        g.drawString(str, (0)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);

        // months
        if(1 == passed)
            months = 0;
        str = Integer.toString(months);
        while(str.length() < 2)
            str = new StringBuffer().append('0').append(str).toString();
        g.drawString(str, (1)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);

        // days
        if(1 == passed)
            days = 0;
        str = Integer.toString(days);
        while(str.length() < 2)
            str = new StringBuffer().append('0').append(str).toString();
        g.drawString(str, (2)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);

        // hours
        if(1 == passed)
            hours = 0;
        str = Integer.toString(hours);
        while(str.length() < 2)
            str = new StringBuffer().append('0').append(str).toString();
        g.drawString(str, (3)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);

        // minutes
        if(1 == passed)
            minutes = 0;
        str = Integer.toString(minutes);
        while(str.length() < 2)
            str = new StringBuffer().append('0').append(str).toString();
        g.drawString(str, (4)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);

        // seconds
        if(1 == passed)
            seconds = 0;
        str = Integer.toString(seconds);
        while(str.length() < 2)
            str = new StringBuffer().append('0').append(str).toString();
        g.drawString(str, (5)*(int)stepx + (((int)stepx) - 
                                fontMetrics.stringWidth(str)) / 2, (int)stepy*3);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // doPaintCaption
    //
    ///////////////////////////////////////////////////////////////////////////
    void doPaintCaption(Graphics g)
    {
        Dimension d;
        double    width, height;
        Color     theColor;
        Font      theFont;
        FontMetrics fontMetrics;
        int         fontSize;
        String      fontFace;
        int         red, green, blue;
        String      captionText = "";

        // get size of applet and store the steps for painting the counter
        d       = getSize();
        width   = d.width;
        height  = d.height;
        // The area is six columns by three rows. For example, 600x150 gives stepx 100 and stepy
        // 50, so the labels sit on baseline 100 and the numbers on 150.
        stepx   = width / 6.0;
        stepy   = height / 3.0;

        // get caption text
        captionText = getParameter("captiontext");

        // font data
        fontFace = getParameter("captionfont");
        // Caption size and colour must be present integers, and each colour value must be 0–255,
        // or painting throws.
        fontSize = Integer.parseInt(getParameter("captionsize"));
        red      = Integer.parseInt(getParameter("captionred"));
        green    = Integer.parseInt(getParameter("captiongreen"));
        blue     = Integer.parseInt(getParameter("captionblue"));

        // create font
        theFont = new Font(fontFace, Font.BOLD, fontSize);

        // calculate color
        theColor = new Color(red, green, blue);

        // set color and font for painting components
        g.setColor(theColor);
        g.setFont(theFont);

        // get font metrics for painting caption
        fontMetrics = g.getFontMetrics(theFont);

        // paint caption
        g.drawString(captionText, ((int)width - fontMetrics.stringWidth(captionText)) / 2,
                     fontMetrics.getHeight());

        // font data
        fontFace = getParameter("counterfont");
        fontSize = Integer.parseInt(getParameter("countersize"));

        // create font
        theFont = new Font(fontFace, Font.PLAIN, fontSize);

        // get font metrics for painting labels
        fontMetrics = g.getFontMetrics(theFont);

        // set font
        g.setFont(theFont);

        // paint labels
        String outputText = "";
        // Labels use the same column centring as the numbers, one row higher at 2*stepy.
        outputText = trans("Jahre", "Years");
        g.drawString(outputText, ((int)stepx - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);
        outputText = trans("Monate", "Months");
        g.drawString(outputText, (1)*(int)stepx +
                     (((int)stepx) - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);
        outputText = trans("Tage", "Days");
        g.drawString(outputText, (2)*(int)stepx + 
                     (((int)stepx) - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);
        outputText = trans("Stunden", "Hours");
        g.drawString(outputText, (3)*(int)stepx + 
                     (((int)stepx) - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);
        outputText = trans("Minuten", "Minutes");
        g.drawString(outputText, (4)*(int)stepx + 
                     (((int)stepx) - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);
        outputText = trans("Sekunden", "Seconds");
        g.drawString(outputText, (5)*(int)stepx + 
                     (((int)stepx) - fontMetrics.stringWidth(outputText)) / 2, (int)stepy*2);

        return;
    }

    // decrement x, wrapping around to r - 1 below zero
    int mydec(int x, int r)
    {
        // Borrow one unit with wrap-around: mydec(5, 60) = 4 and mydec(0, 60) = 59.
        if(0 != x)
            x--;
        else
            x = r - 1;
        return x;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // docalc
    //
    ///////////////////////////////////////////////////////////////////////////
    void docalc()
    {
        // get current time
        GregorianCalendar date = new GregorianCalendar();
        date.setTime(new Date());
        int nowYear, nowMonth, nowDay, nowHour, nowMinute, nowSecond, nowMillisecond;
        nowYear        = date.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so 1 is added to compare with endmonth on a 1–12 scale.
        nowMonth       = date.get(Calendar.MONTH) + 1;
        nowDay         = date.get(Calendar.DAY_OF_MONTH);
        nowHour        = date.get(Calendar.HOUR_OF_DAY);
        nowMinute      = date.get(Calendar.MINUTE);
        nowSecond      = date.get(Calendar.SECOND);
        nowMillisecond = date.get(Calendar.MILLISECOND);

        // read end of countdown from parameters
        int endYear, endMonth, endDay, endHour, endMinute, endSecond, endMillisecond = 0;
        // All end parameters are read on every tick and must be present integers.
        endYear    = Integer.parseInt(getParameter("endyear"));
        endMonth   = Integer.parseInt(getParameter("endmonth"));
        endDay     = Integer.parseInt(getParameter("endday"));
        endHour    = Integer.parseInt(getParameter("endhour"));
        endMinute  = Integer.parseInt(getParameter("endmin"));
        endSecond  = Integer.parseInt(getParameter("endsec"));

        // get number of years left
        // how many years?
        passed = 0;
        // Raw year difference, lowered by one below when the current moment in the year is already
        // at or past the end month, day and time. passed becomes 1 when no year is left to take
        // off.
        years = endYear - nowYear;
        if(nowYear > endYear)
            passed = 1;
        // skip is set once the month comparison has decided the year count, so the day and time
        // checks below leave years alone.
        boolean skip = false;
        // check months
        if(nowMonth > endMonth){
            if(0 == years)
                passed = 1;
            else
                years--; skip = true;
        }

        // check days
        if(!skip){
            if(nowMonth == endMonth){
                if(nowDay == endDay){
                    if(nowHour > endHour){
                        if(0 == years)
                            passed = 1;
                        else
                            years--; skip = true;
                    }

                    // check minutes
                    if(!skip){
                        if(nowHour == endHour){
                            if(nowMinute > endMinute){
                                if(0 == years)
                                    passed = 1;
                                else
                                    years--; skip = true;
                            }

                            // check seconds
                            if(!skip){
                                if(nowMinute == endMinute){
                                    if(nowSecond > endSecond){
                                        if(0 == years)
                                            passed = 1;
                                        else
                                            years--; skip=true;
                                    }
                                    // check milliseconds
                                    if(!skip){
                                        if(nowSecond == endSecond){
                                            // endMillisecond is always 0, so this holds on any
                                            // millisecond of the end second. Reaching the end
                                            // second counts as ended.
                                            if(nowMillisecond >= endMillisecond){
                                                if(0 == years)
                                                    passed = 1;
                                                else
                                                    years--; skip=true;
                                            }
                                        }                                    
                                    }
                                }
                            }
                        }
                    }
                }else if(nowDay > endDay){
                    if(0 == years)
                        passed = 1;
                    else
                        years--; skip=true;
                }
            }
        }


        // get number of months left
        // how many months?
        months = (endMonth + 12 - nowMonth) % 12;
        // Whole months left. For example, nowMonth 11 and endMonth 2 give (2 + 12 - 11) % 12 =
        // 3, lowered by one with wrap-around when the day and time are already at or past the end.
        if(nowDay > endDay)
            months = mydec(months, 12);
        else if(nowDay == endDay){
            if(nowHour > endHour)
                months = mydec(months, 12);
            else if(nowHour == endHour){
                if(nowMinute > endMinute)
                    months = mydec(months, 12);
                else if(nowMinute == endMinute){
                    if(nowSecond > endSecond)
                        months = mydec(months, 12);
                    else if(nowSecond == endSecond){
                        if(nowMillisecond >= endMillisecond)
                            months = mydec(months, 12);
                    }
                }
            }
        }

        // get number of days left
        // how many days?
        int daysInMonth = 30;
        // daysInMonth is the length of the current month. February gets 29 whenever the year is
        // divisible by 4.
        switch(nowMonth){
            case 1:;
            case 3:;
            case 5:;
            case 7:;
            case 8:;
            case 10:;
            case 12:;
            daysInMonth = 31; break;
            case 2:
                // Schaltjahr pruefen!!
                if(nowYear%4 != 0)
                    daysInMonth = 28;
                else
                    daysInMonth = 29;
                break;
            default:
                daysInMonth = 30; break;
        }

        // When the end day is before the current day, days left are counted in the length of the
        // current month. For example, with nowDay 28, endDay 5 and a 31-day month, 5 + 31 - 28 =
        // 8, before the time-of-day borrow below.
        days = endDay >= nowDay ? endDay - nowDay : endDay + daysInMonth - nowDay;
        if(nowHour > endHour)
            days = mydec(days, daysInMonth);
        else if(nowHour == endHour){
            if(nowMinute > endMinute)
                days = mydec(days, daysInMonth);
            else if(nowMinute == endMinute){
                if(nowSecond > endSecond)
                    days = mydec(days, daysInMonth);
                else if(nowSecond == endSecond){
                    if(nowMillisecond >= endMillisecond)
                        days = mydec(days, daysInMonth);
                }
            }
        }

        // get number of hours left
        // how many hours?
        hours = (endHour + 24 - nowHour) % 24;
        // Hours left in the day. For example, nowHour 22 and endHour 3 give (3 + 24 - 22) % 24 =
        // 5, lowered by one when minutes and seconds are at or past the end.
        if(nowMinute > endMinute)
            hours = mydec(hours, 24);
        else if(nowMinute == endMinute){
            if(nowSecond > endSecond)
                hours = mydec(hours, 24);
            else if(nowSecond == endSecond){
                if(nowMillisecond >= endMillisecond)
                    hours = mydec(hours, 24);
            }
        }

        // get number of minutes left
        // how many minutes?
        minutes = (endMinute + 60 - nowMinute) % 60;
        if(nowSecond > endSecond)
            minutes = mydec(minutes, 60);
        else if(nowSecond == endSecond){
            if(nowMillisecond >= endMillisecond)
                minutes = mydec(minutes, 60);
        }

        // get number of seconds left
        // how many seconds?
        seconds = (endSecond + 60 - nowSecond) % 60;
        // endMillisecond is 0, so this decrement always happens. For example, nowSecond 10 and
        // endSecond 40 give (40 + 60 - 10) % 60 = 30, shown as 29 while the current second runs
        // out.
        if(nowMillisecond >= endMillisecond)
            seconds = mydec(seconds, 60);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // update
    //
    ///////////////////////////////////////////////////////////////////////////
    public void update(Graphics g)
    {
        // When no off-screen graphics exists, drawing goes to a copy of the screen graphics
        // instead.
        if (offGraphics == null) 
           offGraphics = g.create();

        // docalc refreshes years through seconds and passed, which the counter reads, so it has to
        // run before painting.
        docalc();
        
        offGraphics.setColor(background);
        offGraphics.fillRect(0, 0, getWidth(), getHeight());

        // doPaintCaption must run before doPaintCounter, because it is what sets the fields stepx
        // and stepy passed on the next line.
        doPaintCaption(offGraphics);
        doPaintCounter(offGraphics, counterColor, stepx, stepy, years, months, days,
                       hours, minutes, seconds, passed);
        // The finished frame is copied in one call, so the screen never shows a half-drawn frame.
        g.drawImage(offImage, 0, 0, background, null);
    }

    /**
     * All drawing happens in update, which repaint() in run reaches. paint draws nothing, so an
     * exposed area stays blank until the next tick.
     */
    public void paint(Graphics g)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // run
    //
    ///////////////////////////////////////////////////////////////////////////
    public void run()
    {


        while(true){
            try {
                // show animation
                repaint();

                // The display refreshes about every 300 ms, so a change of second shows up at most
                // that late. An interrupt, sent by destroy, ends the loop.
                Thread.sleep(300);
                
            } catch(InterruptedException IE){
                return;
            }
        }
    }
}
