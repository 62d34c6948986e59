# Test solver: reads the tester's input as the protocol sends it, answers 0 to the training block
# and, to the testing block, its own arguments, one a line.
read -r count
for ((i = 0; i < 4 * count; i++)); do read -r line; done
echo 0
read -r count
for ((i = 0; i < 3 * count; i++)); do read -r line; done
printf '%s\n' "$@"
