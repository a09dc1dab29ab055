package com.telbero.teletravaillor.ui.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Content of the card telling that every kind of mouse is supported
internal val compatibilityCardContent: @Composable ColumnScope.() -> Unit = {
                            Column(
                                modifier = Modifier.padding(20.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // White text relies on the caller giving the card a dark or
                                // coloured background. It would be unreadable on a white surface.
                                Text(
                                    "✅ Compatible avec toutes les souris",
                                    style = MaterialTheme.typography.titleMedium,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                )
                                // This text names the Souris fantôme mode, so it must change if
                                // that mode is renamed.
                                Text(
                                    "Optique, laser, infrarouge, Bluetooth : la vibration fait bouger n'importe quelle souris posée sur l'écran. Et le mode Souris fantôme n'a même pas besoin de souris.",
                                    color = Color.White,
                                )
                            }
                        }
