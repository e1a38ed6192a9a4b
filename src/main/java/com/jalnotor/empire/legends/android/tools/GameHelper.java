/*
 * Shows a dialog to pick a dice choice, then a second dialog with a random number drawn from the
 * generator that every roll shares. The result dialog's reroll button calls rollSelectedDice again
 * with the same bound, so each reroll opens a new dialog rather than updating the old one.
 */
package com.jalnotor.empire.legends.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.persona.android.tools.RandomExtension;

public abstract class GameHelper {

    private static RandomExtension rnd = new RandomExtension();

    public static void rollDice(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Roll a dice")
                .setItems(R.array.dice_values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in dice_values: index 1 passes a
                        // bound of 21, index 2 passes 101, and index 0 or any other index passes
                        // 7.
                        switch (which) {
                            case 1:
                                rollSelectedDice(context, 21);
                                break;
                            case 2:
                                rollSelectedDice(context, 101);
                                break;
                            case 0:
                            default:
                                rollSelectedDice(context, 7);
                                break;
                        }
                    }
                });

        builder.create().show();
    }

    public static void rollSelectedDice(final Context context, final int max) {
        // The number is appended straight after the result_is text, with no separator added here.
        int nb = rnd.nextInt(1, max);
        String msg = context.getString(R.string.result_is) + nb;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.roll_dice)
                .setMessage(msg)
                .setCancelable(true);

        // The listener captures context and max, so a reroll keeps the bound that was first
        // picked.
        builder.setPositiveButton(R.string.reroll, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameHelper.rollSelectedDice(context, max);
            }
        });

        builder.create().show();
    }
}
