/*
 * Writes one day of diary data as a standalone HTML page to an OutputStreamWriter that the caller
 * supplies. Every element is built from fixed markup fragments held in fields, and the page
 * carries one shared CSS block. The caller is expected to call printFileStart first, then any of
 * the block writers (date, calorie summary, nutrient table, eatings, training, water, custom
 * income and expense), and printFileEnd last. Each block writer opens and closes its own table, so
 * the blocks can be reordered without breaking the nesting. Labels and figures come from the Day
 * and its Android Context, and numbers pass through two shared DecimalFormat instances that use a
 * comma as the decimal separator. Most writers catch IOException and print its stack trace, which
 * leaves partial output; printWater, printCustomExpense and printCustomIncome pass the exception
 * to the caller instead.
 */
package com.obvolix.caloriecount.object;

import android.content.Context;

import com.obvolix.caloriecount.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HtmlPrinter {

    /**
     * The fields from here down hold raw markup pieces that every writer appends verbatim.
     * Changing one, such as an id, changes every block that uses it, and the id must still match a
     * selector in styles.
     */
    String doctype = "<!DOCTYPE html>";
    String body = "<body>";
    String bodyEnd = "</body>";
    String html = "<html>";
    String htmlEnd = "</html>";
    String style = "<style type=\"text/css\">";
    /**
     * CSS that printFileStart embeds once. The id and class selectors here (eatingHeader,
     * eatingHeaderValue, eatingHeaderProtein, tdNorm, tdNormGreen, tdNormRed, tdHint, tdNoPadding,
     * centerText, rightText) are the ones the cell fragments below refer to. A plain th gets the
     * green bar with white text used by the date header, while the eatingHeader ids override it
     * with a grey background for per-block header rows.
     */
    String styles = "table {\n"
            + "    border: none;\n"
            + "\twidth:85%;\n"
            + "\tfont-size: 30px;\n"
            + "\tfont-family: Arial;\n"
            + "\tbackground-color: #dfdfdf;\n"
            + "\tcellspacing: 0; \n"
            + "\tcellpadding: 0;\n"
            + "}\n"
            + "\n"
            + "th {\n"
            + "\tbackground-color: #00803e;\n"
            + "\ttext-align: center;\n"
            + "\tpadding: 10px;\n"
            + "\tcolor: #FFFFFF;\n"
            + "\tfont-size: 100%;\n"
            + "}\n"
            + "\n"
            + "th#eatingHeader {\n"
            + "\tbackground-color: #dfdfdf;\n"
            + "\ttext-align: left;\n"
            + "\tpadding: 10px;\n"
            + "\tcolor: #00803e;\n"
            + "\tfont-size: 90%;\n"
            + "}\n"
            + "\n"
            + "th#eatingHeaderValue {\n"
            + "\tbackground-color: #dfdfdf;\n"
            + "\ttext-align: right;\n"
            + "\tpadding: 10px;\n"
            + "\tcolor: #00803e;\n"
            + "\tfont-size: 90%;\n"
            + "}\n"
            + "\n"
            + "th#eatingHeaderProtein {\n"
            + "\tbackground-color: #dfdfdf;\n"
            + "\ttext-align: center;\n"
            + "\tpadding: 10px;\n"
            + "\tfont-size: 70%;\n"
            + "\tcolor: #000000;\n"
            + "}\n"
            + "\n"
            + ".centerText {\n"
            + "\ttext-align: center;\n"
            + "}\n"
            + "\n"
            + ".leftText {\n"
            + "\ttext-align: left;\n"
            + "}\n"
            + "\n"
            + ".rightText {\n"
            + "\ttext-align: right;\n"
            + "}\n"
            + "\n"
            + "td{\n"
            + "\tfont-size: 70%;\n"
            + "\tpadding: 10px;\n"
            + "}\n"
            + "\n"
            + "td#tdNoPadding{\n"
            + "\tpadding: 0px;\n"
            + "\tbackground-color: #ffffff;\n"
            + "\theight: 10px;\n"
            + "}\n"
            + "\n"
            + "td#tdNorm {\n"
            + "\tfont-size: 100%;\n"
            + "\tpadding: 10px;\n"
            + "}\n"
            + "\n"
            + "td#tdNormGreen {\n"
            + "\tcolor: #00803e;\n"
            + "\tfont-size: 100%;\n"
            + "\tpadding: 10px;\n"
            + "\tfont-weight: bold;\n"
            + "}\n"
            + "\n"
            + "td#tdNormRed {\n"
            + "\tcolor: #ff0000;\n"
            + "\tfont-size: 100%;\n"
            + "\tpadding: 10px;\n"
            + "\tfont-weight: bold;\n"
            + "}\n"
            + "\n"
            + "tr#tr01 {\n"
            + "    background-color: #ffffff;\n"
            + "\theight: 10px;\n"
            + "}\n"
            + "\n"
            + "td#tdHint {\n"
            + "\tfont-size: 50%;\n"
            + "\tcolor: #555555;\n"
            + "\twhite-space: nowrap;\n"
            + "}";

    String styleEnd = "</style>";
    /**
     * Opening tag used by every block; each block writer pairs it with tableEnd inside the same
     * call.
     */
    String table = "<table align=\"center\"; cellspacing=\"0\"; cellpadding=\"0\">";
    String tableEnd = "</table>";
    /**
     * Five column widths that add up to 100 percent. The date table uses them, and so does the
     * training table, where thTrainingHeader spans the first four columns and the calorie header
     * takes the fifth.
     */
    String col5 = "<col width=\"57%\"><col width=\"11%\"><col width=\"11%\"><col width=\"11%\"><col width=\"10%\">";
    String tr = "<tr>";
    String trEnd = "</tr>";
    /**
     * Spans all five col5 columns, so the date sits in a single full-width header cell.
     */
    String th5 = "<th colspan=\"5\">";
    String thEnd = "</th>";
    /**
     * Platform line separator placed between tags; it only affects how the source reads, because
     * HTML ignores it between these elements.
     */
    String newLine = System.getProperty("line.separator");
    /**
     * Four equal columns for the printNorm summary, whose two rows each have exactly four cells.
     */
    String col4 = "<col width=\"25%\"><col width=\"25%\"><col width=\"25%\"><col width=\"25%\">";
    /**
     * Small grey caption cell that does not wrap, used in the label rows above value rows.
     */
    String tdHint = "<td id=\"tdHint\"; class=\"centerText\">";
    String tdEnd = "</td>";
    String tdNorm = "<td id=\"tdNorm\" class=\"centerText\">";
    /**
     * printNorm chooses between this green variant and the red one below by the sign of the
     * deficit.
     */
    String tdNormGreen = "<td id=\"tdNormGreen\" class=\"centerText\">";
    String tdNormRed = "<td id=\"tdNormRed\" class=\"centerText\">";
    /**
     * Six columns: one wide name column and five 10 percent value columns. The nutrient table and
     * each eating table write six cells per row to match, and the spacer cell spans the same six.
     */
    String col6 = "<col width=\"50%\"><col width=\"10%\"><col width=\"10%\"><col width=\"10%\"><col width=\"10%\"><col width=\"10%\">";
    String td = "<td>";
    String tdCenterText = "<td class=\"centerText\">";
    String tdRightText = "<td class=\"rightText\">";
    /**
     * Spans six columns so the spacer covers a full-width row; tdNoPadding styles it as a 10px
     * white strip that separates blocks.
     */
    String tdNoPadding = "<td colspan=\"6\" id=\"tdNoPadding\">";
    String thEatingHeader = "<th id=\"eatingHeader\">";
    String thEatingHeaderProtein = "<th id=\"eatingHeaderProtein\">";
    /**
     * Right-aligned grey header cell for the trailing value of a block's header row: calories,
     * water, or a custom amount.
     */
    String thEatingHeaderValue = "<th id=\"eatingHeaderValue\">";
    /**
     * Reuses the eatingHeader styling with colspan 4, so in a col5 training table the training
     * name takes four columns and the calorie value the fifth.
     */
    String thTrainingHeader = "<th id=\"eatingHeader\"; colspan=\"4\">";
    /**
     * Pattern "0" prints no fraction digits and no grouping, rounding in DecimalFormat's default
     * half-even mode: 2.5 gives "2", 3.5 gives "4", 1500 gives "1500" and -120.4 gives "-120".
     */
    private DecimalFormat dec0;
    /**
     * Always exactly one decimal with a comma separator: 87.5 gives "87,5", 12.34 gives "12,3" and
     * 5 gives "5,0".
     */
    private DecimalFormat dec1;

    /**
     * Builds the symbols from the default locale and then forces the decimal separator to a comma.
     * Output therefore uses a comma whatever the default locale is, while other symbols, such as
     * the minus sign, still come from that locale.
     */
    public HtmlPrinter() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');

        dec0 = new DecimalFormat("0", otherSymbols);
        dec1 = new DecimalFormat("0.0", otherSymbols);
    }

    /**
     * Must be the first writer called. It emits the doctype, opens html and body, and embeds
     * styles in a style element, leaving body open for the block writers that follow. A failure is
     * printed, not thrown, so the caller cannot tell whether the header was written.
     */
    public void printFileStart(OutputStreamWriter osw) {
        try {
            osw.append(doctype).append(newLine);
            osw.append(html).append(body).append(newLine);
            osw.append(style).append(newLine);
            osw.append(styles).append(newLine);
            osw.append(styleEnd).append(newLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the body and html elements that printFileStart opened; call it once, after the last
     * block.
     */
    public void printFileEnd(OutputStreamWriter osw) {
        try {
            osw.append(bodyEnd).append(htmlEnd).append(newLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a one-row table whose single header cell spans the five col5 columns and holds the
     * day's date. The pattern gives a two-digit day and month, a four-digit year, and the
     * abbreviated weekday name. The weekday language comes from Localizer.getLanguage, applied
     * through a Locale built from the language alone.
     */
    public void printDate(Day day, OutputStreamWriter osw) {
        Context context = day.getContext();
        // A null Context skips the whole table, not just the date text, so nothing at all is
        // written for this block.
        if (context != null) {

            Locale locale = new Locale(Localizer.getLanguage(context));
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, EE", locale);
            final long dayTime = day.getTime();
            // The long is boxed and handed to DateFormat.format, which treats a Number as
            // milliseconds since the epoch.
            final String date = sdf.format(dayTime);
            try {
                osw.append(table).append(newLine);
                osw.append(col5).append(newLine);
                osw.append(tr).append(newLine);
                osw.append(th5).append(date).append(thEnd).append(newLine);
                osw.append(trEnd).append(newLine);
                osw.append(tableEnd).append(newLine);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a two-row, four-column summary: a caption row of localized labels, then a value row
     * with the norm, the expense, the income and the deficit, each rounded by dec0. The caption
     * and the colour of the deficit column both depend on deficit_ > 0, so they always switch
     * together.
     */
    public void printNorm(Day day, OutputStreamWriter osw) {
        Context context = day.getContext();
        final String normText = context.getString(R.string.Norma);
        final String potrachenoText = context.getString(R.string.Potracheno);
        final String polucheno = context.getString(R.string.Polucheno);
        final String deficit = context.getString(R.string.Deficit);
        final String izbitok = context.getString(R.string.Izbitok);
        final int normCalorie = day.getCalorieNorm();
        final float potracheno = day.getFullCalorieExpense();
        final float polucheno_ = day.getFullCalorieIncome();
        final float deficit_ = day.getCalorieDeficit();

        try {
            osw.append(table).append(newLine);
            osw.append(col4).append(newLine);
            osw.append(tr).append(newLine);
            osw.append(tdHint).append(normText).append(tdEnd).append(newLine);
            osw.append(tdHint).append(potrachenoText).append(tdEnd).append(newLine);
            osw.append(tdHint).append(polucheno).append(tdEnd).append(newLine);
            // A positive deficit picks the Deficit caption; zero and negative values both fall
            // through to Izbitok.
            if (deficit_ > 0) {
                osw.append(tdHint).append(deficit).append(tdEnd).append(newLine);
            } else {
                osw.append(tdHint).append(izbitok).append(tdEnd).append(newLine);
            }
            osw.append(trEnd).append(newLine);
            osw.append(tr).append(newLine);
            // normCalorie is an int, so it prints unchanged; the float values after it are rounded
            // half-even.
            osw.append(tdNorm).append(dec0.format(normCalorie)).append(tdEnd).append(newLine);
            osw.append(tdNorm).append(dec0.format(potracheno)).append(tdEnd).append(newLine);
            osw.append(tdNorm).append(dec0.format(polucheno_)).append(tdEnd).append(newLine);
            // Example: a deficit_ of 250.6 is written green as "251", -120 is written red as
            // "-120", and exactly 0 is also written red, as "0".
            if (deficit_ > 0) {
                osw.append(tdNormGreen).append(dec0.format(deficit_)).append(tdEnd).append(newLine);
            } else {
                osw.append(tdNormRed).append(dec0.format(deficit_)).append(tdEnd).append(newLine);
            }
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out gram targets for protein, fat and uglevod from the day's calorie norm, calorie
     * expense, per-nutrient percentages and per-nutrient energy values. It then writes a
     * six-column table with a caption row and four data rows: norm, expense, remaining, and
     * actually eaten. The first column holds the row label, the second and sixth stay empty, and
     * the three nutrient values fill columns three to five under their captions, each printed with
     * one decimal.
     */
    public void printNutrientNorm(Day day, OutputStreamWriter osw) {
        Context context = day.getContext();
        final float calorieDay = day.getCalorieNorm();
        final float calorieExpense = day.getFullCalorieExpense();
        final float proteinEnergy = day.getProteinEnegry();
        final float fatEnergy = day.getFatEnergy();
        final float uglevodEnergy = day.getUglevodEnergy();

        final float proteinDay = day.getProteinNormPercent();
        final float fatDay = day.getFatNormPercent();
        final float uglevodDay = day.getUglevodNormPercent();

        final float proteinFact = day.getProtein();
        final float fatFact = day.getFat();
        final float uglevodFact = day.getUglevod();

        // Grams that the norm allows for each nutrient: the nutrient's share of the calorie norm
        // divided by its energy value. Example: calorieDay 2000, proteinDay 30 and proteinEnergy 4
        // give 2000 * 30 / 100 / 4 = 150. The arithmetic is float, so an energy value of 0 yields
        // Infinity or NaN instead of throwing, and dec1 prints whatever that produces.
        final float proteinNorm = calorieDay * proteinDay / 100f / proteinEnergy;
        final float fatNorm = calorieDay * fatDay / 100f / fatEnergy;
        final float uglevodNorm = calorieDay * uglevodDay / 100f / uglevodEnergy;

        // The same split applied to the calories spent, so activity raises the allowance. With
        // calorieExpense 500 and the same figures, protein gets 500 * 30 / 100 / 4 = 37.5 grams.
        final float proteinExpense = proteinDay * calorieExpense / 100f / proteinEnergy;
        final float fatExpense = fatDay * calorieExpense / 100f / fatEnergy;
        final float uglevodExpense = calorieExpense * uglevodDay / 100f / uglevodEnergy;

        // Remaining is the norm plus the expense allowance minus what was eaten. Continuing the
        // example, 150 + 37.5 - 100 = 87.5, printed as "87,5". Eating past the allowance gives a
        // negative value, printed with a minus sign.
        final float proteinRemain = proteinNorm + proteinExpense - day.getProtein();
        final float fatRemain = fatNorm + fatExpense - day.getFat();
        final float uglevodRemain = uglevodNorm + uglevodExpense - day.getUglevod();

        try {
            osw.append(table).append(newLine);
            osw.append(col6).append(newLine);

            //Строка хинтов
            final String proteinText = context.getString(R.string.ProteinHint)
                    + context.getString(R.string.KoMa) + " "
                    +  context.getString(R.string.g);

            // Each caption joins the hint string, the KoMa string, a space and the g string, the
            // same form that printEatingHint builds.
            final String fatText = context.getString(R.string.FatHint)
                    + context.getString(R.string.KoMa) + " "
                    +  context.getString(R.string.g);

            final String uglevodText = context.getString(R.string.UglevodHint)
                    + context.getString(R.string.KoMa) + " "
                    +  context.getString(R.string.g);

            // Six cells to match col6: two empty cells, the three nutrient captions, then an empty
            // sixth cell. Each caption therefore sits above the column that the data rows fill for
            // that nutrient.
            osw.append(tr).append(newLine);
            osw.append(tdHint).append(tdEnd).append(newLine);
            osw.append(tdHint).append(tdEnd).append(newLine);
            osw.append(tdHint).append(proteinText).append(tdEnd).append(newLine);
            osw.append(tdHint).append(fatText).append(tdEnd).append(newLine);
            osw.append(tdHint).append(uglevodText).append(tdEnd).append(newLine);
            osw.append(tdHint).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);

            //Строка Норма БГУ
            final String bguNorm = context.getString(R.string.bguNorm);
            osw.append(tr).append(newLine);
            osw.append(td).append(bguNorm).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            // Every data row keeps the same cell order as the caption row: label, empty, protein,
            // fat, uglevod, empty.
            osw.append(tdCenterText).append(dec1.format(proteinNorm)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(fatNorm)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(uglevodNorm)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);

            //Строка Расход БГУ
            final String bguExpense = context.getString(R.string.bguExpense);
            osw.append(tr).append(newLine);
            osw.append(td).append(bguExpense).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(proteinExpense)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(fatExpense)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(uglevodExpense)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);

            //Строка осталось БГУ
            final String bguRemain = context.getString(R.string.bguRemain);
            osw.append(tr).append(newLine);
            osw.append(td).append(bguRemain).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(proteinRemain)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(fatRemain)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(uglevodRemain)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);

            //Строка фактически съели БГУ
            final String bguIncome = context.getString(R.string.bguIncome);
            osw.append(tr).append(newLine);
            osw.append(td).append(bguIncome).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            // Eaten values are the Day's totals, printed as they are with no calculation.
            osw.append(tdCenterText).append(dec1.format(proteinFact)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(fatFact)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(uglevodFact)).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a standalone one-row table whose single cell is the 10px spacer. The block writers
     * call it after closing their own table, never inside one.
     */
    public void printSpace(OutputStreamWriter osw) {
        try {
            osw.append(table).append(newLine);
            osw.append(tr).append(newLine);
            osw.append(tdNoPadding).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one table per EatingItem that reports visible data, in list order, each followed by a
     * spacer. Items without visible data, and an empty list, produce no output. printEating
     * handles IOException itself, so this catch only sees failures while a table is opened or
     * closed, and such a failure ends the loop for the remaining eatings.
     */
    public void printEatings(Day day, OutputStreamWriter osw) {
        ArrayList<EatingItem> eatings = day.getEatings();
        try {
            for (int i = 0; i < eatings.size(); i++) {
                EatingItem eatingItem = eatings.get(i);
                if (eatingItem.isHaveVisibleData()) {
                    osw.append(table).append(newLine);
                    osw.append(col6).append(newLine);
                    printEating(day, eatingItem, osw);
                    osw.append(tableEnd).append(newLine);
                    printSpace(osw);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the rows of one eating in a fixed order: the caption row, the eating's own total row,
     * then one row per product. All three use the same six-column order, so the values line up
     * under the captions. On a write failure the error is printed and this eating's remaining rows
     * are skipped, while printEatings still closes the table.
     */
    private void printEating(Day day, EatingItem eatingItem, OutputStreamWriter osw) {
        try {
            printEatingHint(day, osw);
            printEatingHeader(eatingItem, osw);
            printProducts(eatingItem, osw);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caption row with an empty first cell over the names, captions for weight and the three
     * nutrients, and an empty last cell over the calories. The labels are looked up again for
     * every eating written.
     */
    private void printEatingHint(Day day, OutputStreamWriter osw) throws IOException {
        Context context = day.getContext();
        final String weightHint = context.getString(R.string.weightColumnHint)
                + context.getString(R.string.KoMa) + " "
                +  context.getString(R.string.g);

        final String proteinHint = context.getString(R.string.ProteinHint)
                + context.getString(R.string.KoMa) + " "
                +  context.getString(R.string.g);

        final String fatHint = context.getString(R.string.FatHint)
                + context.getString(R.string.KoMa) + " "
                +  context.getString(R.string.g);

        final String uglevodHint = context.getString(R.string.UglevodHint)
                + context.getString(R.string.KoMa) + " "
                +  context.getString(R.string.g);

        osw.append(tr).append(newLine);
        osw.append(tdHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(weightHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(proteinHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(fatHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(uglevodHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }


    /**
     * Total row for the eating, written as header cells: the name on the left, the weight rounded
     * to a whole number, the nutrients to one decimal, and the calories rounded and right-aligned
     * by eatingHeaderValue.
     */
    private void printEatingHeader(EatingItem eatingItem, OutputStreamWriter osw) throws IOException {
        osw.append(tr).append(newLine);
        osw.append(thEatingHeader).append(eatingItem.getVisibleName()).append(thEnd).append(newLine);
        osw.append(thEatingHeaderProtein).append(dec0.format(eatingItem.getWeight())).append(thEnd).append(newLine);
        osw.append(thEatingHeaderProtein).append(dec1.format(eatingItem.getProtein())).append(thEnd).append(newLine);
        osw.append(thEatingHeaderProtein).append(dec1.format(eatingItem.getFat())).append(thEnd).append(newLine);
        osw.append(thEatingHeaderProtein).append(dec1.format(eatingItem.getUglevod())).append(thEnd).append(newLine);
        osw.append(thEatingHeaderValue).append(dec0.format(eatingItem.getCalorie())).append(thEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * One row per Diary entry in list order, using the same six columns as the total row. An empty
     * list writes nothing, leaving only the caption and total rows.
     */
    private void printProducts(EatingItem eatingItem, OutputStreamWriter osw) throws IOException {
        final ArrayList<Diary> productList = eatingItem.getProductList();
        for (int j = 0; j < productList.size(); j++) {
            Diary product = productList.get(j);
            osw.append(tr).append(newLine);
            osw.append(td).append(product.getName()).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec0.format(product.getWeight())).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(product.getProtein())).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(product.getFat())).append(tdEnd).append(newLine);
            osw.append(tdCenterText).append(dec1.format(product.getUglevod())).append(tdEnd).append(newLine);
            osw.append(tdRightText).append(dec0.format(product.getCalorie())).append(tdEnd).append(newLine);
            osw.append(trEnd).append(newLine);
        }
    }

    /**
     * Writes the training block only when the TrainingItem reports visible data: a five-column
     * table holding the header row and then the grouped sport rows, closed and followed by a
     * spacer.
     */
    public void printTraining(Day day, OutputStreamWriter osw) {
        TrainingItem trainingItem = day.getTraining();
        if (trainingItem.isHaveVisibleData()) {
            try {
                osw.append(table).append(newLine);
                osw.append(col5).append(newLine);
                printTrainingHeader(trainingItem, osw);
                printSportList(day, trainingItem, osw);
                osw.append(tableEnd).append(newLine);
                printSpace(osw);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Two header cells that fill the five col5 columns: the training name across four of them and
     * the calorie total, rounded to a whole number, in the fifth.
     */
    private void printTrainingHeader(TrainingItem trainingItem, OutputStreamWriter osw) throws IOException {
        osw.append(tr).append(newLine);
        osw.append(thTrainingHeader).append(trainingItem.getName()).append(thEnd).append(newLine);
        osw.append(thEatingHeaderValue).append(dec0.format(trainingItem.getCalorie())).append(thEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Walks the sport list once and sorts each item by comparing getEating() with the three
     * localized category labels. A flag per category makes that category's caption row appear just
     * before its first item, so captions follow list order. For sport, power, sport, the output is
     * the time caption, the sport line, the power caption, the power line, then the second sport
     * line below the power rows. Items whose category matches none of the three labels are
     * skipped.
     */
    private void printSportList(Day day, TrainingItem trainingItem, OutputStreamWriter osw) throws IOException {
        Context context = day.getContext();
        final String categorySport = context.getString(R.string.CategorySport);
        final String categoryPowerSport = context.getString(R.string.CategoryPowerSport);
        final String categorySportStep = context.getString(R.string.CategorySportStep);
        final ArrayList<Diary> sportList = trainingItem.getSportList();
        boolean isStartPrintSport = false;
        boolean isStartPrintPowerSport = false;
        boolean isStartPrintStepSport = false;

        for (int j = 0; j < sportList.size(); j++) {
            Diary product = sportList.get(j);
            // Each category's unflagged test must come before its plain match; with the order
            // reversed, the plain match would catch the first item and its caption would never be
            // written.
            if (product.getEating().equals(categorySport) && !isStartPrintSport) {
                printTimeSportHint(day, osw);
                printTimeSportLine(product, osw);
                isStartPrintSport = true;
            } else if (product.getEating().equals(categorySport)) {
                printTimeSportLine(product, osw);
            } else if (product.getEating().equals(categoryPowerSport) && !isStartPrintPowerSport) {
                printPowerSportHint(day, osw);
                printPowerSportLine(product, osw);
                isStartPrintPowerSport = true;
            } else if (product.getEating().equals(categoryPowerSport)) {
                printPowerSportLine(product, osw);
            } else if (product.getEating().equals(categorySportStep) && !isStartPrintStepSport) {
                // A step hint row is written once, before the first step item.
                printStepSportHint(day, osw);
                printStepSportLine(product, osw);
                isStartPrintStepSport = true;
            } else if (product.getEating().equals(categorySportStep)) {
                printStepSportLine(product, osw);
            }
        }
    }

    /**
     * Five-cell caption row for the col5 training table, with the time label in the fourth cell,
     * where printTimeSportLine puts the item's getWeight value.
     */
    private void printTimeSportHint(Day day, OutputStreamWriter osw) throws IOException {
        final String time = day.getContext().getString(R.string.time);
        osw.append(tr).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(tdHint).append(time).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Writes the name, two empty centred cells, getWeight rounded to a whole number, and the
     * calorie value with one decimal, right-aligned.
     */
    private void printTimeSportLine(Diary product, OutputStreamWriter osw) throws IOException {
        osw.append(tr).append(newLine);
        osw.append(td).append(product.getName()).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(dec0.format(product.getWeight())).append(tdEnd).append(newLine);
        osw.append(tdRightText).append(dec1.format(product.getCalorie())).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Caption row with the sets, repeats and weight labels in cells two to four, above the columns
     * that printPowerSportLine fills in that order; the first and last cells stay empty.
     */
    private void printPowerSportHint(Day day, OutputStreamWriter osw) throws IOException {
        Context context = day.getContext();
        final String weightColumnHint = context.getString(R.string.weightPowerSportHint);
        final String setsHint = context.getString(R.string.setsHint);
        final String repeatsHint = context.getString(R.string.repeatsHint);

        osw.append(tr).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(tdHint).append(setsHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(repeatsHint).append(tdEnd).append(newLine);
        osw.append(tdHint).append(weightColumnHint).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Writes one power item as its name, sets, repeats, a weight with one decimal, and a
     * right-aligned calorie value, matching the captions from printPowerSportHint.
     */
    private void printPowerSportLine(Diary product, OutputStreamWriter osw) throws IOException {
        // Weight field packs sets * 10000 + repeats; the lifted weight is kept in the uglevod field
        final int sets = product.getWeight() / 10000;
        final int repeats = product.getWeight() % 10000;
        final float weight = product.getUglevod();
        osw.append(tr).append(newLine);
        osw.append(td).append(product.getName()).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(dec0.format(sets)).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(dec0.format(repeats)).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(dec1.format(weight)).append(tdEnd).append(newLine);
        osw.append(tdRightText).append(dec1.format(product.getCalorie())).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Same layout as the time caption row, with the steps label in the fourth cell above the value
     * column.
     */
    private void printStepSportHint(Day day, OutputStreamWriter osw) throws IOException {
        final String stepsHint = day.getContext().getString(R.string.stepsHint);
        osw.append(tr).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(tdHint).append(stepsHint).append(tdEnd).append(newLine);
        osw.append(td).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Same cell layout as printTimeSportLine, with getWeight in the fourth cell under the steps
     * caption.
     */
    private void printStepSportLine(Diary product, OutputStreamWriter osw) throws IOException {
        osw.append(tr).append(newLine);
        osw.append(td).append(product.getName()).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(tdEnd).append(newLine);
        osw.append(tdCenterText).append(dec0.format(product.getWeight())).append(tdEnd).append(newLine);
        osw.append(tdRightText).append(dec1.format(product.getCalorie())).append(tdEnd).append(newLine);
        osw.append(trEnd).append(newLine);
    }

    /**
     * Writes a one-row block only when the day's water value is above zero; zero or a negative
     * value writes nothing. Four empty header cells push the amount into the last cell, where the
     * eating headers keep their calories. The label is fetched before the check, so the Day must
     * have a Context even when nothing is written, and an IOException reaches the caller.
     */
    public void printWater(Day day, OutputStreamWriter osw) throws IOException {
        final String waterHint = day.getContext().getString(R.string.waterHint);
        final int water = day.getWater();
        if (water > 0) {
            osw.append(table).append(newLine);
            osw.append(tr).append(newLine);
            osw.append(thEatingHeader).append(waterHint).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderValue).append(dec0.format(water)).append(thEnd).append(newLine);
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
            printSpace(osw);
        }
    }

    /**
     * Same layout and propagation as printWater, for the day's custom calorie expense. The test
     * uses the raw float while the output goes through dec0, so 0.3 passes the test and prints as
     * "0".
     */
    public void printCustomExpense(Day day, OutputStreamWriter osw) throws IOException {
        final String customExpenseHint = day.getContext().getString(R.string.customCalorieExpenseHint);
        final float customExpense = day.getCalorieExpenseCustom();
        if (customExpense > 0) {
            osw.append(table).append(newLine);
            osw.append(tr).append(newLine);
            osw.append(thEatingHeader).append(customExpenseHint).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderValue).append(dec0.format(customExpense)).append(thEnd).append(newLine);
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
            printSpace(osw);
        }
    }

    /**
     * Counterpart of printCustomExpense for custom calorie income, with the same > 0 test, the
     * same rounding, and IOException passed to the caller.
     */
    public void printCustomIncome(Day day, OutputStreamWriter osw) throws IOException {
        final String customIncomeHint = day.getContext().getString(R.string.customCalorieIncomeHint);
        final float customIncome = day.getCalorieIncomeCustom();
        if (customIncome > 0) {
            osw.append(table).append(newLine);
            osw.append(tr).append(newLine);
            osw.append(thEatingHeader).append(customIncomeHint).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderProtein).append(thEnd).append(newLine);
            osw.append(thEatingHeaderValue).append(dec0.format(customIncome)).append(thEnd).append(newLine);
            osw.append(trEnd).append(newLine);
            osw.append(tableEnd).append(newLine);
            printSpace(osw);
        }
    }

}
